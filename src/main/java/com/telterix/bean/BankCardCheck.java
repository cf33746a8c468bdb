package com.telterix.bean;

public class BankCardCheck {
}
