package com.bradato.messages;

import com.bradato.model.WorkflowQueue;
import com.bradato.model.document.BradatoDocument;
import com.bradato.model.document.DocumentMode;
import com.bradato.model.query.Query;
import com.bradato.model.query.QueryString;
import com.bradato.util.ObjectUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Composite message for bulk property updates. It can affect any number of
 * documents. Setting the mode on the enclosed document can be set to
 * partial or full to indicate if, respectively, properties from the document
 * should only set in the index, or if they should replace all existing values.
 * By providing a query, it is possible to modify documents in the index based
 * on a query.
 */
public class BulkUpdate extends AbstractIndexMessage implements GroupedMessage {
	/**
	 * The default zone is the null key, so ids added without a zone are stored under null in
	 * zoneIds.
	 */
	private static final String DEFAULT_ZONE = null;

	/**
	 * Name of the property to read to determine how to process the delete.
	 */
	private static final String FAST_DELETE_PROPERTY = "fast_delete";

	/**
	 * Identifier of the enclosed document holding the mode and properties.
	 */
	private static final String ID = "";

	/** Filter. */
	private Query query;
	/** Workflow queue for filter documents. */
	private WorkflowQueue queryWorkflows = null;

	/** Mode and properties to set/update. */
	private BradatoDocument doc;

	/** The document ids to update. */
	private Map<String, Set<String>> zoneIds = new HashMap<>();

	/** Optional schema name. */
	private String schemaName;

	/**
	 * A {@link GroupedMessageId} can be used to identify a group of messages which should be processed into the index in a batch
	 * with additional messages related to the same batch, which might come from other components.
	 */
	private GroupedMessageId groupedMessageId;

	/**
	 * Creates a partial document. Be sure to call {@link #addDocumentId(String)}
	 * to set the documents on which to operate.
	 */
	public BulkUpdate() {
	    // Passes no client id or workflows to the parent.
	    this(DocumentMode.PARTIAL);
	}
	
	/**
	 * Creates a document with the given mode. 
	 */
	public BulkUpdate(final DocumentMode mode) {
	    // Every constructor creates doc, and no setter replaces it, so doc is never null and
	    // getDocumentMode needs no check.
	    this.doc = new BradatoDocument(ID, mode);
	}
	
	/**
	 * An empty workflow array, not null, is handed to the parent.
	 */
	public BulkUpdate(String cid, DocumentMode mode) {
        super(cid, new String[0]);

        this.doc = new BradatoDocument(ID, mode);
    }

	public BulkUpdate(String cid, String workflow, DocumentMode mode) {
		super(cid, new String[]{workflow});

		this.doc = new BradatoDocument(ID, mode);
	}

    public BulkUpdate(String cid, WorkflowQueue workflow, DocumentMode mode) {
        super(cid, workflow);

        this.doc = new BradatoDocument(ID, mode);
    }

	/**
	 * Returns true if fast delete (index delete call) should be used or false
	 * if workflow execution should be used.
	 * 
	 * @return false if no such property has been set.
	 */
	public boolean isFastDelete() {
		// Fast delete is kept as a message property rather than a field, and reads false until
		// set.
		return getProperty(FAST_DELETE_PROPERTY, false);
	}

	/**
	 * Sets whether to use fast delete (index delete call) or workflow execution
	 * should be used.
	 * 
	 * @param value true if delete should bypass workflow execution.
	 */
	public void setFastDelete(boolean value) {
		this.setProperty(FAST_DELETE_PROPERTY, value);
	}

	/**
	 * @return the name of the schema, if any.
	 */
	public String getSchemaName() {
		return this.schemaName;
	}

	/**
	 * @param name Name of the schema to be used for the documents.
	 */
	public void setSchemaName(String name) {
		this.schemaName = name;
	}

	/**
	 * Returns the declared mode and properties for the documents to be updated.
	 * 
	 * @return mode and properties.
	 */
	public BradatoDocument getDocument() {
		return doc;
	}

	/**
	 * Returns the mode of documents to update.
	 * 
	 * @return {@link DocumentMode}, partial is default and full replaces all
	 *         properties for ids.
	 */
	public DocumentMode getDocumentMode() {
		return doc.getMode();
	}

	/**
	 * Sets the document mode.
	 * 
	 * @param mode value to set.
	 */
	public void setDocumentMode(DocumentMode mode) {
		doc.setMode(mode);
	}

	/**
	 * Returns the map of IDs.
	 * 
	 * @return map.
	 */
	public Map<String, Set<String>> getDocumentMap() {
		// Returns the live map, so changes made by the caller change this message.
		return this.zoneIds;
	}

	/**
	 * Returns the document ids to update in the default zone, or an empty
	 * collection if none are specified.
	 * 
	 * @return value, never null.
	 */
	@Deprecated
	public Collection<String> getDocumentIds() {
	    return getDocumentIds(DEFAULT_ZONE);
	}

    public Collection<String> getDocumentIds(String zone) {
        Set<String> ids = zoneIds.get(zone);
        if (ids == null) {
            // An unknown zone yields an immutable empty set and is not added to the map; a known
            // zone returns the stored set itself.
            return Collections.emptySet();
        }
        return ids;
    }

	/**
	 * Helper function to add the zone if not already present.
	 * 
	 * @param zone Name of zone.
	 * @return Not null.
	 */
	private Set<String> initZone(String zone) {
		// Creates the zone's set on first use so the add methods never see null.
		Set<String> ids = this.zoneIds.get(zone);
		if (ids == null) {
			ids = new HashSet<String>();
			this.zoneIds.put(zone, ids);
		}
		return ids;
	}

	/**
	 * Adds a single document id to the list of documents to update.
	 * 
	 * @param id document identifier.
	 */
	public void addDocumentId(String id) {
	    this.addDocumentId(DEFAULT_ZONE, id);
	}
	
	/**
	 * Adds a single document id to the list of documents to update.
	 * If the provided zone does not exists, it is created.
	 * 
	 * @param zone Name of zone.
	 * @param id document identifier.
	 */
	public void addDocumentId(String zone, String id) {
	    this.initZone(zone).add(id);
	}

	/**
	 * Adds document ids to the list of document to update. If the array is null,
	 * nothing happens.
	 * 
	 * @param value document id array.
	 */
	public void addDocumentIds(String... value) {
		// A null array is ignored here, but the collection overloads iterate their argument and
		// need it non-null.
		if (value != null) {
			this.addDocumentIds(DEFAULT_ZONE, Arrays.asList(value));
		}
	}

	/**
	 * Adds document ids to the list of document to update.
	 * 
	 * @param value document ids.
	 */
	public void addDocumentIds(Collection<String> value) {
	    this.addDocumentIds(DEFAULT_ZONE, value);
	}

	/**
	 * Adds document ids to the list of document to update.
	 * If the provided zone does not exists, it is created.
	 * 
	 * @param zone Name of zone.
	 * @param values document ids.
	 */
	public void addDocumentIds(String zone, Collection<String> values) {
		Set<String> ids = initZone(zone);
		
		for (String value : values) {
			ids.add(value);
		}
	}

	/**
	 * Sets the document identifiers to update. Replaces any previously set
	 * identifiers.
	 * 
	 * @param values document ids.
	 */
	public void setDocumentIds(String... values) {
		// A null or empty array removes the default zone entirely instead of storing an empty set.
		// The zone overload below stores an empty set, which equals does not treat as absent.
		if (values != null && values.length > 0) {
			this.setDocumentIds(DEFAULT_ZONE, Arrays.asList(values));
		} else {
			zoneIds.remove(DEFAULT_ZONE);
		}
	}

	/**
	 * Sets the document identifiers to update. Replaces any previously set
	 * identifiers.
	 * 
	 * @param value document ids.
	 */
	public void setDocumentIds(String zone, Collection<String> value) {
		// Copies into a new set, so later changes to the caller's collection do not reach this
		// message.
		this.zoneIds.put(zone, new HashSet<String>(value));
	}

	/**
	 * Returns the query used to filter documents for update.
	 * 
	 * @return query or null.
	 */
	public Query getQuery() {
		return query;
	}

	/**
	 * Sets the query to filter the documents for update.
	 * 
	 * @param query value to set.
	 */
	public void setQuery(Query query) {
		this.query = query;
	}

	/**
	 * Sets query to filter document update. The query language is defaulted to
	 * simple.
	 * 
	 * @param query String expression.
	 */
	public void setQuery(String query) {
		this.setQuery(new QueryString(query, "simple"));
	}

	/**
	 * Sets query to filter document update.
	 * 
	 * @param query String expression.
	 * @param language used to parse filter expression. "simple" is used if language
	 *            is null.
	 */
	public void setQuery(String query, String language) {

		// A null language falls back to "simple", the same default as the one-argument setter.
		if (language == null) {
			this.setQuery(new QueryString(query, "simple"));
		} else {
			this.setQuery(new QueryString(query, language));
		}
	}

	/**
	 * Returns the description of workflows to pass the received filter query
	 * through before executing the query and updating the affected documents.
	 * 
	 * @return queue description.
	 */
	public WorkflowQueue getQueryWorkflowQueue() {
		return queryWorkflows;
	}

	/**
	 * Sets the queue of workflows to run the filter query through before
	 * executing (and having a changes applied) to the index.
	 * 
	 * @param queue value to set.
	 */
	public void setQueryWorkflowQueue(WorkflowQueue queue) {
		this.queryWorkflows = queue;
	}

	/**
	 * Sets the queue of workflows to run the filter query through before
	 * executing (and having a changes applied) to the index.
	 * 
	 * @param workflows in order to execute.
	 */
	public void setQueryWorkflowQueue(String... workflows) {
		this.setQueryWorkflowQueue(new WorkflowQueue(workflows));
	}

	/**
	 * groupedMessageId is left out here and in equals.
	 */
	public int hashCode() {
		int hash = super.hashCode();
		hash = ObjectUtils.hashCode(hash, query);
		hash = ObjectUtils.hashCode(hash, this.queryWorkflows);
		hash = ObjectUtils.hashCode(hash, this.zoneIds);
		hash = ObjectUtils.hashCode(hash, doc);
		hash = ObjectUtils.hashCode(hash, schemaName);
		return hash;
	}

	public boolean equals(Object other) {
		if (!(other instanceof BulkUpdate) || !super.equals(other)) {
			return false;
		} else {
			BulkUpdate o = (BulkUpdate)other;
			return ObjectUtils.equals(query, o.query) && 
					ObjectUtils.equals(this.queryWorkflows, o.queryWorkflows) &&
					ObjectUtils.equals(this.zoneIds, o.zoneIds) &&
					ObjectUtils.equals(this.doc, o.doc) && 
					ObjectUtils.equals(this.schemaName, o.schemaName);
		}
	}

	/**
	 * Query, document and each zone's id set are copied so the clone can be changed apart from
	 * this message. Other fields are kept as super.clone returns them.
	 */
	public BulkUpdate clone() {
		BulkUpdate clone = (BulkUpdate)super.clone();
		clone.query = query == null ? null : query.clone();
		clone.doc = doc.clone();
		clone.zoneIds = new HashMap<String, Set<String>>();
		for (Map.Entry<String, Set<String>> entry : zoneIds.entrySet()) {
		    clone.zoneIds.put(entry.getKey(), new HashSet<String>(entry.getValue()));
		}
		return clone;
	}

    public GroupedMessageId getGroupedMessageId() {
        return groupedMessageId;
    }

    @Override
    public void setGroupedMessageId(GroupedMessageId groupedMessageId) {
        this.groupedMessageId = groupedMessageId;
    }

    public void addMessageToGroup(GroupedMessage msg) {
        // groupedMessageId must be set before this call; each added message gets a new child id of
        // it.
        msg.setGroupedMessageId(this.groupedMessageId.addChild());
    }

}
