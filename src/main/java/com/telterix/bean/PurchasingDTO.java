package com.telterix.bean;

public class PurchasingDTO {
}
