package com.telterix.bean;

public class RequirementDTO {
}
