package com.bradato.messages;

import com.bradato.model.WorkflowQueue;
import com.bradato.model.document.DocumentMode;
import com.bradato.model.query.Query;
import com.bradato.util.query.QueryUtils;

/**
 * Message to delete a set of documents based on the results of a query.
 * 
 * @deprecated Instead, use {@link BulkUpdate} which is identical and
 *             this class simply sets the document mode to delete.
 * @see BulkUpdate
 */
@Deprecated
public class DeleteByQuery extends BulkUpdate {
	
	/**
	 * No arg constructor per serialization rules.
	 */
	private DeleteByQuery() {
	}

	/**
	 * Constructor using a query object. Query workflows can be set using {@link #setQueryWorkflowQueue(WorkflowQueue)}.
	 * @param query of what documents to delete.
	 */
	public DeleteByQuery(Query query) {
		// The mode is fixed to DELETE before the query is set; the same holds for every
		// constructor below.
		super(DocumentMode.DELETE);
		this.setQuery(query);
	}

	/**
	 * Constructor using a query object. Query workflows can be set using {@link #setQueryWorkflowQueue(WorkflowQueue)}.
	 * @param clientID Unique identifier for this message.
	 * @param query of what documents to delete.
	 */
	public DeleteByQuery(String clientID, Query query) {
		super(clientID, DocumentMode.DELETE);
		this.setQuery(query);
	}

	/**
	 * Constructor using a query object specifying the workflow to run the documents to delete through.
	 * @param cid Unique identifier for this message.
	 * @param workflow to run the documents through.
	 * @param query of what documents to delete.
	 */
	public DeleteByQuery(String cid, String workflow, Query query) {
		super(cid, workflow, DocumentMode.DELETE);
		this.setQuery(query);
	}

	/**
	 * Constructor using a query object specifying the workflows to run the documents to delete through.
	 * @param cid Unique identifier for this message.
	 * @param workflow workflows to run the documents through.
	 * @param query of what documents to delete.
	 */
	public DeleteByQuery(String cid, WorkflowQueue workflow, Query query) {
		super(cid, workflow, DocumentMode.DELETE);
		this.setQuery(query);
	}
	
	/**
	 * @return convenience function which returns the query's query string or null if no query is set.
	 */
	public String getQueryString() {
		Query query = this.getQuery();
		return (query == null) ? null : query.getQueryString();
	}
	
	/**
	 * @return convenience function which returns the query's query language or "simple" if no query is set.
	 */
	public String getQueryLanguage() {
		Query query = this.getQuery();
		// With no query this reports "simple", the language the string setters in the parent use
		// by default.
		return (query == null) ? "simple" : query.getQueryLanguage();
	}
	
	/**
	 * Convenience function to set the query's query string. 
	 * @param queryString used to filter the set of documents to delete.
	 */
	@Deprecated
	public void setQueryString(String queryString) {
		// The current query may be null; QueryUtils builds or updates one and the result replaces
		// it.
		this.setQuery(QueryUtils.setQueryString(this.getQuery(), queryString));
	}

	/**
	 * Convenience function to set the query's query language. 
	 * @param queryLanguage used to parse the delete query.
	 */
	@Deprecated
	public void setQueryLanguage(String queryLanguage) {
		this.setQuery(QueryUtils.setQueryLanguage(this.getQuery(), queryLanguage));
	}

	/**
	 * No fields are added, so the parent hash stands; equals only narrows the type to
	 * DeleteByQuery.
	 */
	public int hashCode() {
		return super.hashCode();
	}
	


	public boolean equals(Object other) {
		return other instanceof DeleteByQuery && super.equals(other);
	}

	/**
	 * The cast holds as long as the parent clone keeps the runtime class.
	 */
	public DeleteByQuery clone() {
		return (DeleteByQuery)super.clone();
	}
}
