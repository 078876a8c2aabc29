/*
 * Two account types, stored by constant name through UserTypeConverter.
 */
package net.solnofen.android.rest.domain.response;

public enum UserType {
  BASIC, PRE
}
