package com.telterix.bean;

public class SupplyDTO {
}
