package com.bradato.model.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bradato.model.query.phrase.EntityTerm;
import com.bradato.model.query.phrase.Phrase;
import com.bradato.model.query.phrase.PhraseNear;
import com.bradato.model.query.phrase.PhraseOr;
import com.bradato.util.serialization.jaxb.XmlTokenListAdapter;

import java.util.Date;

import org.junit.Test;

/** TokenList: building and editing, the text form and its parser, phrases and plain text. */
public class TokenListTest {

    @Test
    public void buildsAndEditsTokenList() {
        TokenList tokens = new TokenList("new", "york");
        tokens.append(new Token("city", TokenAnnotation.STEM), 2);
        tokens.startScope("title", 4);
        tokens.append("x");
        tokens.endScope("title", 9);
        assertEquals("['new'] ['york'] 2:['city'@10] ['title'@20000002#4~4] ['x'] ['title'@40000002#9~9]",
            tokens.toString());
        assertEquals(6, tokens.size());

        TokenIterator it = tokens.iterator();
        it.next();
        it.add(new Token("ny"), 0);
        TokenIterator.State state = it.getState();
        assertEquals("york", it.next().getText());
        it.set("York");
        it.restoreState(state);
        assertEquals("York", it.next().getText());

        PositionIterator positions = tokens.positions();
        Position first = positions.next();
        first.add("nyc", TokenAnnotation.LEMMA);
        assertEquals(3, first.getTokens().length);
        assertEquals("new", first.getSurfaceToken().getText());
        positions.next();
        assertEquals("city", positions.next().get(TokenAnnotation.STEM)[0].getText());
        Position x = positions.next();
        assertFalse(positions.hasNext());
        assertTrue(x.getScopePrefix().isScopeStart("title"));
        assertTrue(x.getScopePostfix().isScopeEnd("title"));

        tokens.remove(TokenAnnotation.NOT_INDEXED);
        tokens.remove(TokenAnnotation.STEM);
        assertEquals("['new', 'ny'] ['York'] ['title'@20000002#4~4] ['x'] ['title'@40000002#9~9]", tokens.toString());
        assertEquals(5, tokens.getPositionCount());

        TokenEnum tokenEnum = new TokenEnum();
        TokenList skipped = new TokenList(new Token("a", TokenAnnotation.NOT_INDEXED));
        skipped.append("b", 2);
        assertEquals("b", tokenEnum.reset(skipped).getText());
        assertEquals(2, tokenEnum.increment());
        assertNull(tokenEnum.next());
        assertThrows(IllegalArgumentException.class, () -> skipped.append("c", -1));
        assertEquals(TokenAnnotation.STEM.mask() | TokenAnnotation.TOKENIZED.mask(),
            TokenAnnotation.mask(TokenAnnotation.STEM, TokenAnnotation.TOKENIZED));
    }

    @Test
    public void writesAndParsesBack() throws Exception {
        TokenList tokens = new TokenList();
        Token escaped = new Token("it's\ta\\b\u0001\uD800", TokenAnnotation.STEM);
        escaped.setStartOffset(3);
        escaped.setEndOffset(7);
        tokens.add(escaped, 1);
        tokens.add(new Token("alt"), 0);
        tokens.add(new Token("c"), 3);
        Token allBits = new Token("z");
        allBits.setAnnotations(-1L);
        tokens.append(allBits);

        String text = tokens.toString();
        assertEquals("['it\\'s\\ta\\\\b\\x01\\ud800'@10#3~7, 'alt'] 3:['c'] ['z'@ffffffffffffffff]", text);
        TokenList back = TokenList.valueOf(text);
        assertEquals(tokens, back);
        assertEquals(text, back.toString());
        TokenList unmoved = new TokenList();
        unmoved.add(new Token("a"), 0);
        assertEquals(unmoved.hashCode(), TokenList.valueOf(unmoved.toString()).hashCode());
        TokenIterator it = back.iterator();
        Token first = it.next();
        assertEquals(3, first.getStartOffset());
        assertEquals(7, first.getEndOffset());
        it.next();
        assertEquals(0, it.getPositionIncrement());
        it.next();
        assertEquals(3, it.getPositionIncrement());
        assertEquals(tokens, TokenList.valueOf(" 1:[ '\\u0069t\\'s\\x09a\\\\b\\x01\\ud800'@10#3~7 ,'alt' ]3:['c']['z'@ffffffffffffffff] "));
        assertEquals("\"" + text + "\"", tokens.toQuotedString());

        XmlTokenListAdapter adapter = new XmlTokenListAdapter();
        assertEquals(tokens, adapter.unmarshal(adapter.marshal(tokens)));
        assertEquals(0, TokenList.valueOf(" ").size());
        assertThrows(IllegalArgumentException.class, () -> TokenList.valueOf("['a' 'b']"));
        assertEquals("0x1.8p0", Token.valueOf(1.5f).getText());
        assertEquals("1970-01-01T00:00:00Z", Token.valueOf(new Date(0)).getText());
    }

    @Test
    public void turnsTokensIntoPhrasesAndText() {
        TokenList tokens = new TokenList("new", "york");
        tokens.positions().next().add(new Token("nu"));
        Token entity = new Token("NYC", TokenAnnotation.ENTITY_DEP);
        entity.setAnnotation(TokenAnnotation.TOKENIZED);
        entity.setStartOffset(2);
        entity.setEndOffset(5);
        tokens.append(entity);
        tokens.append(new Token("!", TokenAnnotation.NOT_PRECEDED_BY_WHITESPACE));

        Phrase phrase = tokens.toPhrase(100);
        assertTrue(phrase instanceof PhraseNear);
        assertEquals("NEAR(OR(\"new\", \"nu\"), \"york\", ENTITY(\"NYC\", TOKENIZED, startOffset=102, endOffset=105), "
            + "TERM(\"!\", NOT_PRECEDED_BY_WHITESPACE))", phrase.toString());
        PositionIterator positions = tokens.positions();
        Position first = positions.next();
        assertTrue(first.toPhrase() instanceof PhraseOr);
        StringBuilder query = new StringBuilder();
        first.toQueryString(query);
        positions.next();
        positions.next().toQueryString(query.append(' '));
        assertEquals("OR(\"new\", \"nu\") ENTITY(\"NYC\", startOffset=2, endOffset=5)", query.toString());
        assertTrue(entity.toPhrase() instanceof EntityTerm);
        StringBuilder scope = new StringBuilder();
        Token.createStartScopeToken("title").toQueryString(scope);
        assertEquals("SCOPE(\"title\", NOT_INDEXED)", scope.toString());

        assertEquals("new york NYC!", tokens.concat());
        assertEquals("new_nu_york_NYC_!", TokenList.join(tokens, '_'));
    }
}
