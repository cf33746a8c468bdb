package com.telterix.bean;

public class UserNotificationDTO {
}
