package net.solnofen.android.rest.domain.response;

/**
 * Token returned by the login and signup endpoints: {"access_token": "..."}.
 */
public class AccessTokenResponse {
  private String access_token;

  public String getAccess_token() {
    return access_token;
  }
}
