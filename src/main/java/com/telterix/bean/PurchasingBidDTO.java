package com.telterix.bean;

public class PurchasingBidDTO {
}
