package com.telterix.bean;

public class BonusDTO {
}
