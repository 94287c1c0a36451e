package com.bradato.messages;

import com.bradato.model.WorkflowQueue;
import com.bradato.util.ObjectUtils;

/**
 * Generates a backup request.
 */
public class Backup extends AbstractIndexMessage {

	private boolean commit = true;

	/** Default constructor. */
	public Backup() {
		this(true);
	}

	/**
	 * Constructor with commit value.
	 * 
	 * @param commit Whether to commit the backup. Using false is useful if the
	 *            committer has already been paused.
	 */
	public Backup(boolean commit) {
		this.commit = commit;
	}

	/**
	 * These constructors keep the field initializer, so commit starts as true here too.
	 */
	public Backup(String cid, String ... workflows) {
		super(cid, workflows);
	}

	public Backup(String cid, WorkflowQueue workflows) {
		super(cid, workflows);
	}

	/**
	 * @return true if the backup should be committed. Using false is useful if
	 *         the committer has already been paused.
	 */
	public boolean isCommit() {
		return commit;
	}

	/**
	 * @param value Whether to commit the backup. Using false is useful if the
	 *            committer has already been paused.
	 */
	public void setCommit(boolean value) {
		this.commit = value;
	}

	/**
	 * Mixes commit into the parent hash so it agrees with equals, which also treats messages that
	 * differ only in commit as unequal.
	 */
	@Override
	public int hashCode() {
		return ObjectUtils.hashCode(super.hashCode(), commit);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Backup) || !super.equals(other)) {
			return false;
		}
		
		return this.commit == ((Backup)other).commit;
	}

	@Override
	public Backup clone() {
		return (Backup)super.clone();
	}
}
