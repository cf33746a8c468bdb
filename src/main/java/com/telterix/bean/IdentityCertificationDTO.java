package com.telterix.bean;

public class IdentityCertificationDTO {
}
