package com.telterix.bean;

public class VerifyDTO {
}
