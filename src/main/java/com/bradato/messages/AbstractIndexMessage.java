/*
 * Index messages pass their client id and workflows to the platform message base; a clone copies
 * that base, giving an empty history and no checkpoint handler.
 */
package com.bradato.messages;

import com.bradato.model.WorkflowQueue;

public abstract class AbstractIndexMessage 
  extends AbstractPlatformMessage
  implements IndexMessage 
{
  /** default constructor */
  public AbstractIndexMessage()
  {
    
  }
  
  public AbstractIndexMessage(String cid, String... workflows)
  {
    super(cid, workflows);
  }
  
  public AbstractIndexMessage(String cid, WorkflowQueue workflows)
  {
    super(cid, workflows);
  }
  
  public AbstractIndexMessage clone()
  {
    return (AbstractIndexMessage) super.clone();
  }
}
