package com.telterix.bean;

public class Province {
}
