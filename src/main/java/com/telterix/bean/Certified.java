package com.telterix.bean;

public class Certified {
}
