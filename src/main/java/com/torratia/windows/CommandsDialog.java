/*
 * Untitled dialog that lists commands as icon and description rows and runs the one tapped. The
 * constructor loads the layout, wires the Ready button to close without running anything, sets the
 * heading and builds the list. A tap runs the command at that row's position and then closes the
 * dialog. The dialog keeps the caller's list itself, so rows and commands stay matched only while
 * that list is unchanged after BuildUI.
 */
package com.torratia.windows;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torratia.awm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandsDialog extends Dialog
{
    private List<AbstractCommand> m_Commands;

    private TextView m_ParameterNameText;
    private ListView m_List;
    private Button m_ReadyButton;

    public CommandsDialog(String name, Context context, final List<AbstractCommand> items)
    {
	super(context);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	m_Commands = items;
	setContentView(R.layout.list_dialog);
	m_ParameterNameText = (TextView) findViewById(R.id.parameter_name);
	m_List = (ListView) findViewById(R.id.custom_dialog_list);
	m_ReadyButton = (Button) findViewById(R.id.button_ready);
	m_ReadyButton.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
		cancel();
	    }
	});

	SetName(name);
	BuildUI();
    }

    /**
     * Rebuilds the adapter from the current command list; call it again after changing the list so
     * row positions still match commands.
     */
    public void BuildUI()
    {
	SimpleAdapter adapter = new SimpleAdapter(getContext(), createItems(), R.layout.cmd_dialog_list_item,
		new String[] { "row" }, new int[] { R.id.regular_row_id });
	adapter.setViewBinder(new ListBinder());
	m_List.setAdapter(adapter);
	m_List.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
	    public void onItemClick(AdapterView<?> a, View v, int position, long id)
	    {
		m_Commands.get(position).Execute();
		cancel();
	    }
	});
    }

    /**
     * Create the items as a List of Maps.
     * 
     * @return The constructed List of items.
     */
    private List<? extends Map<String, ?>> createItems()
    {

	// Rows are added in list order, so row i is command i, which the click handler relies on.
	List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
	int count = m_Commands.size();
	for (int i = 0; i < count; i++)
	{
	    Map<String, Object> item = new HashMap<String, Object>();
	    // set the item's icon and description
	    item.put("row", new ListBinder.ListItem(m_Commands.get(i).GetIcon(), m_Commands.get(i).GetDescription()));
	    list.add(item);
	}
	return list;
    }

    public void SetName(String name)
    {
	m_ParameterNameText.setText(name);
    }

}
