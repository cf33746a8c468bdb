package com.telterix.bean;

public class MobileDTO {
}
