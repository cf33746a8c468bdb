/*
 * Carries no state: it has no fields or methods beyond those of Object.
 */
package com.telterix.bean;

public class Resetting {
}
