/*
 * Keeps discovered units in a Swing list model and adds a unit only when no equal Unit (per
 * Unit.equals) is already present; the model instance itself is handed out, so views and sorters
 * share it.
 */
package DortaRa;

import javax.swing.DefaultListModel;

public class UnitSet 
{
	private DefaultListModel units;
	
	public UnitSet()
	{
		units = new DefaultListModel();
	}
	
	public void add_entry(Unit unit)
	{
		if(!units.contains(unit))
			units.addElement(unit);
	}
	
	public Unit get(int i)
	{
		return (Unit) this.units.get(i);
	}
	
	public DefaultListModel get_units_list()
	{
		return this.units;
	}
	
	public void clear_list()
	{
		this.units.clear();
	}
}
