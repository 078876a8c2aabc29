/*
 * Reactions one user can hold toward another, stored by constant name through
 * UserReactionConverter.
 */
package net.solnofen.android.rest.domain.enums;

public enum UserReaction {
  NONE, LIKE, UNLIKE, BLOCK, UNBLOCK, REPORT
}
