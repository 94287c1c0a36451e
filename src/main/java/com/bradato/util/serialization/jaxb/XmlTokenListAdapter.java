/*
 * Stores a TokenList as its toString text and rebuilds it with TokenList.valueOf, so valueOf must
 * parse what toString writes.
 */
package com.bradato.util.serialization.jaxb;

import com.bradato.model.token.TokenList;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter for {@link TokenList}.
 *
 */
public class XmlTokenListAdapter extends XmlAdapter<String, TokenList> {

  @Override
  public String marshal(TokenList tokenList) throws Exception {
    return tokenList.toString();
  }

  @Override
  public TokenList unmarshal(String value) throws Exception {
    return TokenList.valueOf(value);
  }

}
