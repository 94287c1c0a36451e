package com.bradato.model;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * List of workflow names, optionally setting the routeImmediately flag.
 * Utility methods are included for removing, iterating, or adding a 
 * workflow to the queue.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkflowQueue implements Iterable<String>, Cloneable, Serializable {

	public static final boolean DEFAULT_ROUTE_IMMEDIATELY = false;
	
	private List<String> workflows = new ArrayList<>();
	
	@XmlAttribute
	private boolean routeImmediately = false;
	
	@XmlAttribute
	private boolean remote = false;
	
	/**
	 * Gives JAXB a no-argument constructor; the queue starts empty with routeImmediately and
	 * remote both false.
	 */
	private WorkflowQueue() {
		this(new String[]{});
	}
	
	public WorkflowQueue(String... wfs) {
		append(wfs);
	}
	
	public WorkflowQueue(boolean routeImmediately, String... wfs) {
		this.routeImmediately = routeImmediately;
		append(wfs);
	}
	
	/**
	 * A null array is a no-op, and null or empty names are skipped, so the list never holds either
	 * from this path. Order of the arguments is kept.
	 */
	public void append(String... wfs) {
		if (wfs != null) {
			for (String wf: wfs) {
				if (wf != null && wf.length() > 0) {
					workflows.add(wf);
				}
			}
		}
	}
	
	/**
	 * Only null is ignored here; an empty name is inserted.
	 */
	public void insert(String wf, int position) {
		if (wf == null) {
			return;
		}
		if (position < 0 || position > workflows.size()) {
			//if the position is negative or past the end of the list,
			//just go ahead and add the value to the tail end of the list
			position =  workflows.size();
		}
		workflows.add(position, wf);
	}
	
	/**
	 * Remove and return the first element of the queue or null if none exist
	 * @return the removed first workflow name, or null
	 */
	public String removeFirst() {
		if (workflows == null || workflows.size() == 0) {
			return null;
		}
		return workflows.remove(0);
	}
	
	/**
	 * Prepend the submitted workflow name to the head of the workflow list.
	 * @param wf
	 */
	public void prepend(String wf) {
		if (wf != null && wf.length() > 0) {
			workflows.add(0, wf);
		}
	}
	
	public boolean remove(String wf) {
		return workflows.remove(wf);
	}
	
	public String getFirst() {
		if (workflows == null || workflows.size() == 0) {
			return null;
		}
		return workflows.get(0);
	}
	
	@Override
	public Iterator<String> iterator() {
		return workflows.iterator();
	}
	
	public int size() {
		return workflows.size();
	}
	
	public boolean isRouteImmediately() {
		return routeImmediately;
	}

	public void setRouteImmediately(boolean routeImmediately) {
		this.routeImmediately = routeImmediately;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof WorkflowQueue) {
			WorkflowQueue queue = (WorkflowQueue) o;
			// remote is not compared, and hashCode likewise uses only routeImmediately and the
			// names, so the two stay consistent.
			return queue.routeImmediately == routeImmediately && queue.workflows.size() == workflows.size() && isSameWorkflowOrder(queue);
		}
		return false;
	}
	
	public boolean isSameWorkflowOrder(WorkflowQueue queue) {
		if (size() != queue.size()) {
			return false;
		} else {
			for (int i = 0; i < queue.workflows.size(); i++) {
				if (!queue.workflows.get(i).equals(workflows.get(i))) {
					return false;
				}
			}
			return true;
		}
		
	}

	@Override
	public int hashCode() {
		int hash = ObjectUtils.hashCode(routeImmediately);
		hash =ObjectUtils.hashCode(hash, workflows);
		return hash;
	}

	@Override
	public WorkflowQueue clone() {
		try {
			WorkflowQueue queue = (WorkflowQueue) super.clone();
			// The list is copied so that adding or removing on the clone leaves this queue
			// unchanged; the name strings themselves are shared.
			queue.workflows = new ArrayList<>(workflows);
			queue.routeImmediately = routeImmediately;
			queue.remote = remote;
			return queue;
		} catch (CloneNotSupportedException e) {
			//This class is Cloneable, so this should not happen;
			//if it does, we really can't recover from it.
			throw new RuntimeException(e);
		}
	}
	
	public void prepend(WorkflowQueue wfq) {
		ArrayList<String> flows = new ArrayList<>(wfq.workflows.size());
		flows.addAll(wfq.workflows);
		// Prepending one at a time reverses order, so the list is reversed first. Example: this
		// [c], wfq [a, b] gives b then a prepended, which yields [a, b, c]. Empty names are still
		// skipped by prepend.
		Collections.reverse(flows);
		for (String wf : flows) {
			WorkflowQueue.this.prepend(wf);
		}
		// wfq's routeImmediately overwrites this queue's flag; remote is left as it was.
		routeImmediately = wfq.routeImmediately;
	}

	public boolean isRemote() {
		return remote;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}

	public String get(int position) {
		return workflows.get(position);
	}

	/**
	 * Returns the name previously at position; position must be in 0..size()-1.
	 */
	public String replace(int position, String s) {
		return workflows.set(position, s);
	}

	public boolean contains(final String destination) {
		return workflows.contains(destination);
	}
	
	@Override
	public String toString() {
		return String.format("[wf=%s, rem=%s, ri=%s]", workflows, remote, routeImmediately);
	}
}
