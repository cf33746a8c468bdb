package com.telterix.bean;

public class FruitTypeDTO {
}
