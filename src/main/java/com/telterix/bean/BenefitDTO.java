package com.telterix.bean;

public class BenefitDTO {
}
