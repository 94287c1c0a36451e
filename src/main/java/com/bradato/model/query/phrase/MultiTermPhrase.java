package com.bradato.model.query.phrase;

import com.bradato.util.ObjectUtils;
import com.bradato.util.query.PhraseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic phrase type for all phrase terms with multiple sub terms.
 */
abstract class MultiTermPhrase extends Phrase {

    /**
     * May be null, and null and empty both mean no sub terms. The add methods skip null entries,
     * but setTerms(List) stores the list as given.
     */
    protected List<Phrase> terms;


    /**
     * Default constructor for JAXB only.
     */
    protected MultiTermPhrase() {
        // Default constructor for JAXB only.
    }


    protected MultiTermPhrase(Phrase... terms) {
        // Null entries in the array are skipped, while a null array throws NullPointerException in
        // addTerms().
        addTerms(terms);
    }


    public MultiTermPhrase(Phrase[] terms, int offset, int length) {
        // Reads terms[offset] through terms[offset+length-1]. That range must lie inside the
        // array, or ArrayIndexOutOfBoundsException is thrown.
        addTerms(terms, offset, length);
    }


    protected MultiTermPhrase(Phrase term1, Phrase term2) {
        // optimize for allocating only first 2
        terms = new ArrayList<Phrase>(2);
        addTerm(term1);
        addTerm(term2);
    }


    protected MultiTermPhrase(List<Phrase> terms) {
        addTerms(terms);
    }


    protected MultiTermPhrase(String... terms) {
        setTerms(terms);
    }


    /**
     * Number of sub terms encapsulated in this multi-term phrase.
     *
     * @return terms held.
     */
    public int size() {
        // A null list reports 0, the same as an empty one.
        return (terms != null ? terms.size() : 0);
    }


    /**
     * Gets the current list of sub terms held in this multi term phrase.
     * <p>
     * Modifying this list, particularly if <code>null</code> has an undefined behavior.
     * </p>
     *
     * @return the current list of the sub terms held.
     */
    public List<Phrase> getTerms() {
        // Returns the live list, not a copy, and it may be null.
        return terms;
    }


    /**
     * Sets all of the sub terms held in this multi term phrase to the given list of terms.
     * <p>
     * The behavior of multiple phrase terms is dependant on the specified search conditions.
     * However, in all cases an empty list and <code>null</code> value within a guaranteed to
     * be treated as having no sub terms of the same effect.
     * </p>
     *
     * @param value the list of term values to apply to field(s).
     */
    public void setTerms(List<Phrase> value) {
        // Stores the caller's list as is. Later changes to it show through, and null entries are
        // not filtered.
        this.terms = value;
    }


    /**
     * Sets all of the sub terms held in this multi term phrase to the given list of terms.
     * <p>
     * The behavior of multiple phrase terms is dependant on the specified search conditions.
     * However, in all cases an empty list and <code>null</code> value within a guaranteed to
     * be treated as having no sub terms of the same effect.
     * </p>
     *
     * @param args the list of term values to apply to field(s).
     */
    public void setTerms(String... args) {
        // Each non-null string is wrapped in a SearchTerm. Null strings are skipped, so the size
        // can be less than args.length.
        List<Phrase> value = new ArrayList<Phrase>(args.length);
        for (String arg : args) {
            if (arg != null) {
                value.add(new SearchTerm(arg));
            }
        }

        this.terms = value;
    }


    /**
     * Sets all of the sub terms held in this multi term phrase to the given list of terms.
     * <p>
     * The behavior of multiple phrase terms is dependant on the specified search conditions.
     * However, in all cases an empty list and <code>null</code> value within a guaranteed to
     * be treated as having no sub terms of the same effect.
     * </p>
     *
     * @param args the list of term values to apply to field(s).
     */
    public void setTerms(Phrase... args) {
        List<Phrase> value = new ArrayList<Phrase>(args.length);
        for (Phrase arg : args) {
            if (arg != null) {
                value.add(arg);
            }
        }

        this.terms = value;
    }


    /**
     * Adds a the given term to the collection of sub terms held in this multi term phrase.
     * <p>
     * The behavior of multiple phrase terms is dependant on the specified search conditions.
     * However, in all cases an empty list and <code>null</code> value within a guaranteed to
     * be treated as having no sub terms of the same effect.
     * </p>
     *
     * @param term the term value to apply to field(s).
     */
    public void addTerm(String term) {
        if (term != null) {
            // The list is created lazily, because a JAXB-built or empty instance holds null.
            if (terms == null) terms = new ArrayList<Phrase>();
            terms.add(new SearchTerm(term));
        }
    }


    /**
     * Adds a the given term to the collection of sub terms held in this multi term phrase.
     * <p>
     * The behavior of multiple phrase terms is dependant on the specified search conditions.
     * However, in all cases an empty list and <code>null</code> value within a guaranteed to
     * be treated as having no sub terms of the same effect.
     * </p>
     *
     * @param term the term value to apply to field(s).
     */
    public void addTerm(Phrase term) {
        if (term != null) {
            if (terms == null) terms = new ArrayList<Phrase>();
            terms.add(term);
        }
    }


    /**
     * Adds the given terms to the collection of sub terms held in this multi term phrase.
     * <p>
     * The behavior of multiple phrase terms is dependant on the specified search conditions.
     * However, in all cases an empty list and <code>null</code> value within a guaranteed to
     * be treated as having no sub terms of the same effect.
     * </p>
     *
     * @param terms the list of term values to apply to field(s).
     */
    public void addTerms(Phrase[] terms) {
        // A null array throws NullPointerException here, unlike addTerms(List), which ignores
        // null.
        addTerms(terms, 0, terms.length);
    }


    /**
     * Adds the given range of terms to the sub terms held in this multi term phrase.
     * <p>
     * The behavior of multiple phrase terms is dependant on the specified search conditions.
     * However, in all cases an empty list and <code>null</code> value within a guaranteed to
     * be treated as having no sub terms of the same effect.
     * </p>
     *
     * @param terms the list of term values to apply to field(s).
     */
    public void addTerms(Phrase[] terms, int offset, int length) {
        for (int i=0; i<length; i++) {
            addTerm(terms[offset+i]);
        }
    }


    /**
     * Adds all of the given terms to the sub terms held in this multi term phrase.
     * <p>
     * The behavior of multiple phrase terms is dependant on the specified search conditions.
     * However, in all cases an empty list and <code>null</code> value within a guaranteed to
     * be treated as having no sub terms of the same effect.
     * </p>
     *
     * @param terms the list of term values to apply to field(s).
     */
    public void addTerms(List<Phrase> terms) {
        if (terms != null) {
            for (Phrase term : terms) {
                addTerm(term);
            }
        }
    }


    //
    // Phrase Overrides
    // /////////////////////////////////////////////////////////////////////////


    @Override
    public Phrase rewrite(PhraseHandler handler) {
        Phrase rewrite = handler.handlePhrase(this);
        if (rewrite == this) {
            if (terms != null) {
                // The array is copy-on-write. It stays null until the first term changes, so an
                // unchanged tree allocates nothing and returns this.
                Phrase[] rewriteTerms = null;
                int rewriteCount = 0;

                for (Phrase term : terms) {
                    rewrite = term.rewrite(handler);
                    if ((rewrite != term) && (rewriteTerms == null)) {
                        // The copy starts from the original terms. Slots up to this point are
                        // already right because no term has been dropped yet.
                        rewriteTerms = terms.toArray(new Phrase[terms.size()]);
                    }

                    if (rewriteTerms != null) {
                        // rewriteCount is the write position. A null result is written but not
                        // counted, so the next term overwrites it. For example, [a,b,c] with b
                        // removed becomes [a,c] with a count of 2.
                        rewriteTerms[rewriteCount] = rewrite;
                    }
                    if (rewrite != null) {
                        rewriteCount++;
                    }
                }

                // Slots past rewriteCount may hold stale terms. Only the first rewriteCount
                // entries are meaningful.
                return rewrite(rewriteTerms, rewriteCount);
            }
            return this;
        }

        return rewrite;
    }


    @Override
    public Phrase rewriteChildren(PhraseHandler handler) {
        if (terms != null) {
            Phrase[] rewriteTerms = null;
            int rewriteCount = 0;
            for (Phrase term : terms) {
                // The handler is applied to each direct child only. Unlike rewrite(), it does not
                // recurse into the children's own terms.
                Phrase rewrite = handler.handlePhrase(term);
                if ((rewrite != term) && (rewriteTerms == null)) {
                    rewriteTerms = terms.toArray(new Phrase[terms.size()]);
                }

                if (rewriteTerms != null) {
                    rewriteTerms[rewriteCount] = rewrite;
                }
                if (rewrite != null) {
                    rewriteCount++;
                }
            }

            return rewrite(rewriteTerms, rewriteCount);
        }
        return this;
    }


    /**
     * Creates a clone of this phrase using the specified rewritten terms.
     *
     * @param rewrite the rewritten terms, or null if no changes.
     * @param count the number of rewritten terms.
     * @return <code>this</code> if no changes; the new rewrite otherwise.
     */
    private Phrase rewrite(Phrase[] rewrite, int count) {
        if (rewrite == null) {
            // A null array means no term changed, so the original instance is kept.
            return this;

        } else if (count == 0) {
            // If every term was removed, this phrase is removed as well.
            return null;

        } else if ((count == 1) && (this.parameters == null)) {
            // A single surviving term with no parameters replaces this phrase, for example [a]
            // becomes a. With parameters the wrapper is kept, so they are not lost.
            return rewrite[0];
        }

        // Subclasses must copy only the first count entries of the array.
        return clone(rewrite, count);
    }


    /**
     * Creates a copy of the multi term phrase with count terms.
     *
     * @param newTerms the new terms.
     * @param count the number of new terms to assign.
     * @return the new multi-term phrase obtained by rewriting.
     */
    protected abstract Phrase clone(Phrase[] newTerms, int count);

    /**
     * Writes {@code name(} followed by the non-null sub terms separated by commas.
     *
     * @return true if any term was written.
     */
    protected boolean appendTerms(final String name, final StringBuilder buffer, final boolean compact) {
        buffer.append(name).append('(');
        boolean comma = false;
        if (terms != null) {
            for (Phrase term : terms) {
                if (term != null) {
                    if (comma) {
                        buffer.append(", ");
                    }
                    term.toString(buffer, compact);
                    comma = true;
                }
            }
        }
        return comma;
    }

    //
    // Object Overrides
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public MultiTermPhrase clone() {
        MultiTermPhrase clone = (MultiTermPhrase) super.clone();
        if (terms != null) {
            // The sub terms are cloned as well, so changing the copy leaves this phrase alone.
            clone.terms = new ArrayList<Phrase>(terms.size());
            for (Phrase term : terms) {
                clone.terms.add(term != null ? term.clone() : null);
            }
        }
        return clone;
    }


    @Override
    public int hashCode() {
        if (terms != null) {
            // The multiplier mixes the inherited hash with the term list's element-wise hash.
            return (super.hashCode()*1181) + terms.hashCode();
        }
        return super.hashCode()*1181;
    }


    @Override
    public boolean equals(Object other) {
        if ((other instanceof MultiTermPhrase)) {
            MultiTermPhrase o = (MultiTermPhrase) other;
            // Only the term lists are compared, and any MultiTermPhrase is accepted, so subclasses
            // must check their own type. The casts pick the Object overload of ObjectUtils.equals.
            return ObjectUtils.equals((Object) terms, (Object) o.terms);
        }

        return false;
    }
}
