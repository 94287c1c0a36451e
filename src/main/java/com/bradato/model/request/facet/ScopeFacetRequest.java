/*
 * Builds a facet request for a field restricted to one scope, and turns it into the field
 * expression that the facet is computed on. getFieldExpression first picks a base expression by
 * index mode. FACET gives facet-type matching terms for the scope, and anything else gives a raw
 * scope teaser. It then wraps that base in a title, lower or upper case conversion, chosen by the
 * case mode. addParameters serializes only modes that differ from their defaults, and equals adds
 * scope and both modes to the superclass comparison.
 */
package com.bradato.model.request.facet;

import com.bradato.model.request.fields.FieldExpression;
import com.bradato.model.request.fields.LowerCase;
import com.bradato.model.request.fields.MatchingTerms;
import com.bradato.model.request.fields.ScopeField;
import com.bradato.model.request.fields.ScopeTeaser;
import com.bradato.model.request.fields.TitleCase;
import com.bradato.model.request.fields.UpperCase;
import com.bradato.util.ObjectUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class ScopeFacetRequest extends FieldExpressionFacetRequest {
    @XmlType(name = "scopeFacetIndexMode")
    public enum IndexMode {
        TEXT,
        FACET
    }

    /**
     * DEFAULT defers to the index mode through getImplicitCaseMode, and NONE leaves the base
     * expression unconverted.
     */
    @XmlType(name = "scopeFacetCaseMode")
    public enum CaseMode {
        DEFAULT,
        TITLE,
        LOWER,
        UPPER,
        NONE
    }

    /**
     * Constructor (for JAXB deserialization).
     */
    private ScopeFacetRequest() {
    }

    /**
     * Leaves indexMode at TEXT and caseMode at DEFAULT, so the facet is read from a title-cased
     * scope teaser.
     */
    public ScopeFacetRequest(String field, String scope) {
        super(field);
        this.scope = scope;
    }

    public ScopeFacetRequest(IndexMode indexMode, String field, String scope) {
        super(field);
        this.indexMode = indexMode;
        this.scope = scope;
    }

    @Override
    public String getName() {
        // For example, field "category" and scope "region" give the name "category:region".
        return getField() + ":" + scope;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String value) {
        scope = value;
    }

    public IndexMode getIndexMode() {
        return indexMode;
    }

    public void setIndexMode(IndexMode value) {
        indexMode = value;
    }

    public CaseMode getCaseMode() {
        return caseMode;
    }

    public void setCaseMode(CaseMode value) {
        caseMode = value;
    }

    @Override
    public FieldExpression getFieldExpression() {
        FieldExpression baseField = getBaseExpression();
        // The wrapper receives the base expression; when the resolved mode is NONE, the default
        // branch returns the base unchanged.
        switch (getImplicitCaseMode()) {
            case TITLE:
                return new TitleCase(baseField);
            case LOWER:
                return new LowerCase(baseField);
            case UPPER:
                return new UpperCase(baseField);
            default:
                return baseField;
        }
    }

    /**
     * With caseMode DEFAULT, FACET resolves to NONE and every other index mode resolves to TITLE.
     * Any explicit case mode, including NONE, is returned as is.
     */
    private CaseMode getImplicitCaseMode() {
        if (caseMode == CaseMode.DEFAULT) {
            switch (indexMode) {
                case FACET:
                    return CaseMode.NONE;
                default:
                    return CaseMode.TITLE;
            }
        } else {
            return caseMode;
        }
    }

    private FieldExpression getBaseExpression() {
        if (indexMode == IndexMode.FACET) {
            MatchingTerms terms = new MatchingTerms(getField());
            terms.setScope(getScope());
            terms.setTermType(MatchingTerms.TermType.FACET);
            return terms;
        } else {
            // Empty tags and an empty fallback field keep markup and substitute text out of the
            // values. Unmerged fragments, up to 1024 of them, let each scope occurrence come back
            // as its own value.
            ScopeTeaser teaser = new ScopeTeaser(ScopeField.ScopeMode.RAW, getField(), getScope());
            teaser.setPreTag("");
            teaser.setPostTag("");
            teaser.setFallbackField("");
            teaser.setMergeFragments(false);
            teaser.setNumFragments(1024);
            teaser.setFragmentSize(0);
            return teaser;
        }
    }

    @Override
    protected int addParameters(StringBuilder buffer, int numParameters) {
        // The running parameter count is threaded through each call, so the superclass parameters
        // come first and each appended one is counted.
        numParameters = super.addParameters(buffer, numParameters);
        // A request with both modes at their defaults adds nothing beyond the superclass
        // parameters.
        if (indexMode != IndexMode.TEXT) {
            numParameters = addParameter(buffer, numParameters, "index", indexMode);
        }
        if (caseMode != CaseMode.DEFAULT) {
            numParameters = addParameter(buffer, numParameters, "case", caseMode);
        }
        return numParameters;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals, because two equal requests must already be equal by
        // super.equals.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScopeFacetRequest && super.equals(obj)) {
            ScopeFacetRequest that = (ScopeFacetRequest) obj;
            // Modes compare by identity, because enum constants are singletons; scope compares
            // through ObjectUtils.
            return this.caseMode == that.caseMode && this.indexMode == that.indexMode && ObjectUtils.equals(this.scope, that.scope);
        } else {
            return false;
        }
    }

    // INSTANCE PROPERTIES

    @XmlAttribute
    private String scope;

    @XmlAttribute
    private CaseMode caseMode = CaseMode.DEFAULT;

    @XmlAttribute
    private IndexMode indexMode = IndexMode.TEXT;
}
