package com.telterix.bean;

public class AccountBillDTO {
}
