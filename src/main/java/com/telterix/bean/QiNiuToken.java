package com.telterix.bean;

public class QiNiuToken {
}
