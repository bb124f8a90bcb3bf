/*
 * Holds a text value and where its edit stands: waiting, completed with a new value, or cancelled.
 * Edit screens call CompleteEdit or CancelEdit, and GLControl polls Completed and Cancelled and
 * then calls the subclass's OnEditCompleted.
 */
package com.torratia.windows;

public abstract class EditableValue
{
    public enum EditState
    {
        State_Wait, State_Completed, State_Cancelled
    }

    public EditableValue(String initial)
    {
        m_Value = initial;
    }

    public String GetValue()
    {
        return m_Value;
    }

    public void CompleteEdit(String new_value)
    {
        // Nothing returns the state to State_Wait, and a later CancelEdit overrides a completion.
        m_Value = new_value;
        m_EditState = EditState.State_Completed;
    }

    public void CancelEdit()
    {
        m_EditState = EditState.State_Cancelled;
    }

    public boolean Completed()
    {
        return m_EditState == EditState.State_Completed;
    }

    public boolean Cancelled()
    {
        return m_EditState == EditState.State_Cancelled;
    }

    public abstract void OnEditCompleted(String value);

    private EditState m_EditState = EditState.State_Wait;
    private String    m_Value     = new String();
}
