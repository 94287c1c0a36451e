package com.bradato.model;

import com.bradato.messages.DocumentList;
import com.bradato.messages.PlatformMessage;
import com.bradato.messages.ProcessingResult;
import com.bradato.model.document.BradatoDocument;
import com.bradato.model.document.DocumentMode;
import com.bradato.model.error.ErrorCode;
import com.bradato.model.error.IndexWorkflowError;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The message returned after a DocumentList has been processed. This will contain ProcessingResponse messages from each
 * document in the DocumentList.
 *
 */
public class DocumentListResult extends MessageResult implements Iterable<DocumentListResult.Holder> {

  /**
   * Null until the first id arrives. getNewDocumentsCount and containsContent treat null as empty,
   * but getNewDocumentIds returns the null itself.
   */
  private List<String> newDocuments = null;  // Null until we have one to put in there.
  /**
   * Never replaced. getHolders and iterator expose this live list, so callers can change it.
   */
  private final List<Holder> holders = new ArrayList<DocumentListResult.Holder>();

  public DocumentListResult(){
  }

  public DocumentListResult(DocumentList msg, String stageName, Throwable cause) {
    super(msg, stageName, cause);
  }

  public DocumentListResult(DocumentList msg, String stageName){
    // The cast fixes which superclass constructor receives the null.
    super(msg, stageName, (Throwable) null);
  }

  /**
   * Add result from a document to the list. This will add a holder AND add in any new documents produced by the
   * stage.
   */
  public void addDocumentResult(ProcessingResult processingResult, BradatoDocument doc) {
    addDocumentResult(processingResult, doc, null);
  }

  /**
   * Add a processing result from a document to the list. This will add a holder AND add in any new documents produced by the
   * stage.
   * @param processingResult
   * @param doc
   * @param ex is the exception that was thrown during processing, this can be null. It is only used when the
   * processing result has no status entries.
   */
  public void addDocumentResult(ProcessingResult processingResult, BradatoDocument doc, Exception ex) {
    // processingResult and doc must both be non-null; makeHolder reads doc's id, mode and
    // correlation id.
    List<ProcessingResult.Status> statusList = processingResult.getStatusList();
    
    // if no status objects just create a holder and add to the holders list.
    if (statusList == null || statusList.size() == 0) {
      Holder h = makeHolder(processingResult, doc);
      h.setCode(processingResult.getCode());
      // ex is used only on this path. With status entries, each holder takes its status's
      // throwable instead.
      h.setException(ex);
      holders.add(h);
      
    } else { // one or more status objects
      
      // Figure out which status entry we will use for the holder (we will create a holder for each status item
      // because we don't have the code information there.
      int thePrimaryStatus = -1;
      if (processingResult.getCode() == ProcessingResult.Code.DROP || processingResult.getCode() == ProcessingResult.Code.COMPLETED) {
        // There is no break, so the last entry that is neither INFO nor DEBUG wins. For example,
        // entries [INFO, X, Y, DEBUG] give index 2.
        for (int i = 0; i < statusList.size(); i++) {
          ProcessingResult.Status status = statusList.get(i);
          if (status.getErrorCode() == IndexWorkflowError.INFO ||
              status.getErrorCode() == IndexWorkflowError.DEBUG) {
            continue;
          }
          thePrimaryStatus = i;
        }
        if (thePrimaryStatus < 0) { // if we didn't find one, use the first
          thePrimaryStatus = 0;
        }
      }
      
      // Now, loop thru the status list
      for (int i = 0; i < statusList.size(); i++) {
        ProcessingResult.Status status = statusList.get(i);
        // One holder per status entry, so a single document can yield several holders with the
        // same docId.
        Holder h = makeHolder(processingResult, doc);
        
        // If there is a primary selected and this isn't a primary, then set the code to OK because
        // these are "info" or "debug" only.
        if (thePrimaryStatus != -1 && thePrimaryStatus != i) {
          h.setCode(ProcessingResult.Code.OK);
          
        } else { // just set the code from the top-level processing result
          h.setCode(processingResult.getCode());
        }
        
        h.setException(status.getThrowable());
        h.setErrorCode(status.getErrorCode());
        h.setStatusMessage(status.getMessage());
        holders.add(h);
      }
    }

    // Only ADD or CREATE documents count, and the processed document is skipped by identity, not
    // by id.
    if (processingResult.getDocuments() != null) {
      // The list is created even if no document qualifies, so getNewDocumentIds can then return an
      // empty list rather than null.
      if (this.newDocuments == null) {
        this.newDocuments = new ArrayList<String>();
      }
      for (BradatoDocument tmp : processingResult.getDocuments()) {
        if ((tmp.getMode() == DocumentMode.ADD || tmp.getMode() == DocumentMode.CREATE) && tmp != doc) {
          newDocuments.add(tmp.getId());
        }
      }
    }

    if(processingResult.getMessageList() != null) {
      for(PlatformMessage msg : processingResult.getMessageList()){
        // Ids from document lists are taken without the mode filter used above. Any other message
        // goes to the superclass.
        if(msg instanceof DocumentList) {
          if (this.newDocuments == null) {
            this.newDocuments = new ArrayList<String>();
          }
          for (BradatoDocument tmp : (DocumentList) msg) {
            if(tmp != doc) { // don't add back the document being processed
              newDocuments.add(tmp.getId());
            }
          }
        }else {
          super.addNewMessage(msg);
        }
      }
    }
  }

  /**
   * Copies refeed, id, mode and correlation id. The caller sets the code, exception, error code
   * and status message.
   */
  private Holder makeHolder(ProcessingResult pr, BradatoDocument doc) {
    Holder h = new DocumentListResult.Holder();
    h.setRefeed(pr.isRefeedPossible());
    h.setDocId(doc.getId());
    h.setMode(doc.getMode());
    h.setCorrelationId(doc.getCorrelationId());
    return h;
  }

  /**
   * Add an existing holder to this document list result.
   *
   * @param h
   * @return the added holder
   */
  public Holder addDocumentResult(Holder h) {
    // Stored as given, not copied, so the caller's later changes show here.
    holders.add(h);
    return h;
  }

  /**
   * Add a new Document (usually it's created by a stage) to the list of documents.
   * @param doc Document to add.
   */
  public void addNewDocument(BradatoDocument doc) {
    if(this.newDocuments == null) {
      this.newDocuments = new ArrayList<String>();
    }
    this.newDocuments.add(doc.getId());
  }

  /**
   * 
   * @deprecated returns a document list built from the new document ids only
   */
  @Deprecated
  public DocumentList getNewDocuments() {
    // Rebuilt from ids alone, so the content and mode of the original documents are not kept.
    DocumentList dl = new DocumentList();
    if (newDocuments != null) {
      for (String id : newDocuments) {
        dl.add(new BradatoDocument(id));
      }
    }
    return dl;
  }

  /**
   * 
   * @deprecated keeps only the ids of the document list
   */
  @Deprecated
  public void setNewDocuments(DocumentList newDocuments) {
    // Copies the ids only; a null list throws NullPointerException.
    this.newDocuments = new ArrayList<String>(newDocuments.getIds());
  }

  public void setNewDocumentIds(List<String> newDocuments) {
    // The list is copied, so later changes to the argument do not reach this result. A null
    // argument throws NullPointerException.
    this.newDocuments = new ArrayList<String>(newDocuments);
  }
  
  public List<String> getNewDocumentIds() {
    // Returns the internal list, or null, rather than a copy.
    return newDocuments;
  }

  public List<Holder> getHolders() {
    return holders;
  }

  @Override
  public boolean containsContent() {
    return (holders.size() > 0 || (newDocuments != null && newDocuments.size() > 0) || super.containsContent());
  }

  /**
   * Result of processing a single document.
   *
   */
  public static class Holder implements Serializable, Cloneable {
    private ProcessingResult.Code code;
    private DocumentMode mode = null;
    private String docId = null;
    private String correlationId = null;
    private Exception exception = null;
    private boolean refeed = false;
    private ErrorCode errorCode = null;
    private String statusMessage = null;

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Holder [");
      if (code != null) {
        builder.append("code=");
        builder.append(code);
        builder.append(", ");
      }
      if (mode != null) {
        builder.append("mode=");
        builder.append(mode);
        builder.append(", ");
      }
      if (docId != null) {
        builder.append("docId=");
        builder.append(docId);
        builder.append(", ");
      }
      if (correlationId != null) {
        builder.append("correlationId=");
        builder.append(correlationId);
        builder.append(", ");
      }
      if (exception != null) {
        builder.append("exception=");
        builder.append(exception);
        builder.append(", ");
      }
      builder.append("refeed=");
      builder.append(refeed);
      builder.append(", ");
      if (errorCode != null) {
        builder.append("errorCode=");
        builder.append(errorCode);
        builder.append(", ");
      }
      if (statusMessage != null) {
        builder.append("statusMessage=");
        builder.append(statusMessage);
      }
      builder.append("]");
      return builder.toString();
    }
    
    public ProcessingResult.Code getCode() {
      return code;
    }
    public void setCode(ProcessingResult.Code code) {
      this.code = code;
    }
    
    public boolean isAdd() {
      return DocumentMode.ADD.equals(mode);
    }
    
    public boolean isDelete() {
      return DocumentMode.DELETE.equals(mode);
    }

    public DocumentMode getMode() {
      return mode;
    }

    public void setMode(DocumentMode value) {
      this.mode = value;
    }

    public String getDocId() {
      return docId;
    }

    public void setDocId(String value) {
      this.docId = value;
    }

    public boolean isOK() {
      return ProcessingResult.Code.OK.equals(getCode());
    }
    
    public boolean isDrop() {
      return ProcessingResult.Code.DROP.equals(getCode());
    }

    public Exception getException() {
      return exception;
    }

    /**
     * The throwable is stored after conversion by BradatoRemoteException.toRemoteException, so
     * getException returns that converted form.
     */
    public void setException(Throwable exception) {
      this.exception = BradatoRemoteException.toRemoteException(exception);
    }

    @Override
    public int hashCode() {
      // Uses the same four fields as equals. Holders differing only in refeed, correlationId,
      // errorCode or statusMessage count as equal.
      int hash = ObjectUtils.hashCode(this.code);
      hash = ObjectUtils.hashCode(hash, this.docId);
      hash = ObjectUtils.hashCode(hash, this.exception);
      hash = ObjectUtils.hashCode(hash, this.mode);
      return hash;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof Holder) {
        Holder other = (Holder) obj;
        return (
                ObjectUtils.equals(this.docId, other.docId) &&
                ObjectUtils.equals(this.code, other.code) &&
                ObjectUtils.equals(this.exception, other.exception) &&
                ObjectUtils.equals(this.mode, other.mode)
               );
      } else {
        return false;
      }
    }

    public String getCorrelationId() {
      return correlationId;
    }

    public void setCorrelationId(String correlationId) {
      this.correlationId = correlationId;
    }

    public boolean isRefeed() {
      return refeed;
    }

    public void setRefeed(boolean refeed) {
      this.refeed = refeed;
    }
    
    public String getStatusMessage() {
      return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
      this.statusMessage = statusMessage;
    }

    public ErrorCode getErrorCode() {
      return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
      this.errorCode = errorCode;
    }

    @Override
    public Holder clone() {
      try {
        // A shallow copy, so the exception and errorCode objects are shared with the original.
        return (Holder)super.clone();
      } catch (CloneNotSupportedException e) {
        // Cannot occur because Holder implements Cloneable; rethrowing unchecked keeps clone free
        // of a checked exception.
        throw new RuntimeException(e);
      }
    }
  }

  public Iterator<Holder> iterator() {
    return this.holders.iterator();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("DocumentListResult(");
    sb.append(" Holders: " + holders);
    // Only the count of new documents is printed, not their ids.
    sb.append(" Documents: " + getNewDocumentsCount());
    sb.append("  " + super.toString()).append(")");
    return sb.toString();
  }

  /**
   * Uses the same fields as equals, so equal results hash alike.
   */
  public int hashCode() {
    int hash = super.hashCode();
    hash = ObjectUtils.hashCode(hash, this.holders);
    hash = ObjectUtils.hashCode(hash, this.newDocuments);
    return hash;
  }

  public boolean equals(Object obj) {
    if ((obj instanceof DocumentListResult) && super.equals(obj)) {
      DocumentListResult other = (DocumentListResult) obj;
      return (
              ObjectUtils.equals((Object) this.holders, (Object) other.holders) &&
              ObjectUtils.equals((Object) this.newDocuments, (Object) other.newDocuments)
             );
    } else {
      return false;
    }
  }
  
  public int getNewDocumentsCount(){
    // A null list counts as zero.
    if(newDocuments == null){
      return 0;
    }
    return newDocuments.size();
  }
  
  public int getHolderCount() {
    return this.holders.size();
  }
}
