package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Event;

/**
 * {@link Event} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class EventImpl extends RootImpl implements Event {
    public String getEventRole() { return attr("EventRole"); }
    public void setEventRole(String value, int state) { setAttribute("EventRole", value); }
    public String getCondition() { return attr("Condition"); }
    public void setCondition(String value, int state) { setAttribute("Condition", value); }
    public AssociationList getTriggeringTransforms(boolean flag) { return assoc("TriggeringTransforms", flag); }
    public void setTriggeringTransforms(AssociationList list) { setAssociation("TriggeringTransforms", list); }
}
