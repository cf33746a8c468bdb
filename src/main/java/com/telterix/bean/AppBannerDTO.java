package com.telterix.bean;

public class AppBannerDTO {
}
