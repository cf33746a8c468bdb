package com.telterix.bean;

public class District {
}
