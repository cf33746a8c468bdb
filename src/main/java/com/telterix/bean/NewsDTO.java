package com.telterix.bean;

public class NewsDTO {
}
