package com.telterix.bean;

public class City {
}
