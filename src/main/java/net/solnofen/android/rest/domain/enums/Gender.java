/*
 * Three gender values, stored by constant name through UserGenderConverter, so renaming a constant
 * breaks rows already saved.
 */
package net.solnofen.android.rest.domain.enums;

public enum Gender {
  MALE, FEMALE, UNSPECIFIED
}
