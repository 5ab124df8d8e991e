/*
 * Reorders a shared Swing list model of Unit objects in place, using the key picked by a SORT_*
 * code. The model's contents are copied to an array and sorted with the matching comparator; the
 * model is then cleared and refilled, so any view bound to it sees the new order, and that same
 * instance is returned. Lists with fewer than two entries, and unknown codes, come back untouched.
 */
package ListSort;

import DortaRa.Unit;
import MyUtils.Utils;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListModel;

public class SortAlbatrosServers 
{
	private DefaultListModel list;
	
	// sort association
	public static final int SORT_ID 	= 0;
	public static final int SORT_MODEL 	= 1;
	public static final int SORT_MAC 	= 2;
	public static final int SORT_IP 	= 3;
	
	public SortAlbatrosServers(DefaultListModel server_list)
	{
		this.list = server_list;
	}
	
	public DefaultListModel getAlbatrosServersSortedList(int sort_code)
	{
		Object[] object_array = this.list.toArray();
		int i;
		
		if(object_array.length > 1)
		{
			switch(sort_code)
			{
				case SORT_ID:{
					Arrays.sort(object_array, new idComparator());
					break;
				}
				case SORT_MODEL:{
					Arrays.sort(object_array, new modelComparator());
					break;
				}
				case SORT_MAC:{
					Arrays.sort(object_array, new macComparator());
					break;
				}
				case SORT_IP:{
					Arrays.sort(object_array, new ipComparator());
					break;
				}
				default:{
					return this.list;
				}
			}
		
			this.list.clear();
			for(i=0; i<object_array.length; i++)
				this.list.addElement(object_array[i]);
		}
		
		return this.list;
	}
	
	// comparators
	class idComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2) 
		{
			Unit unit1 = (Unit)o1;
			Unit unit2 = (Unit)o2;
		
			return unit1.get_serial_number().compareTo(unit2.get_serial_number());
		}

		/**
		 * A two-argument overload, not an override of Comparator.equals(Object); it only tests
		 * whether compare returns zero.
		 */
		public boolean equals(Object o1, Object o2) 
		{
			return compare((Unit)o1, (Unit)o2) == 0;
		}
	}
	
	class modelComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2) 
		{
			Unit unit1 = (Unit)o1;
			Unit unit2 = (Unit)o2;
			String date1, date2;
		
			date1 = unit1.get_date();
			String model_code1 = unit1.get_model_code();
			String counter1 = unit1.get_counter();
			date2 = unit2.get_date();
			String model_code2 = unit2.get_model_code();
			String counter2 = unit2.get_counter();
		
			// Model code is the primary key, then date, then counter, so code "0002" sorts before
			// "0005" whatever the dates; the concatenation lines up only when every part has its
			// full length.
			return (model_code1+date1+counter1).compareTo(model_code2+date2+counter2);
		}

		public boolean equals(Object o1, Object o2) 
		{
			return compare((Unit)o1, (Unit)o2) == 0;
		}
	}
	
	class macComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2) 
		{
			Unit unit1 = (Unit)o1;
			Unit unit2 = (Unit)o2;
		
			// MAC strings are fixed-width uppercase hex with colons, so plain string order matches
			// byte order.
			return unit1.get_mac_address().compareTo(unit2.get_mac_address());
		}

		public boolean equals(Object o1, Object o2) 
		{
			return compare((Unit)o1, (Unit)o2) == 0;
		}
	}
	
	class ipComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2) 
		{
			Unit unit1 = (Unit)o1;
			Unit unit2 = (Unit)o2;
		
			return Arrays.compareUnsigned(Utils.ip_stob(unit1.get_ip_address()), Utils.ip_stob(unit2.get_ip_address()));
		}

		public boolean equals(Object o1, Object o2) 
		{
			return compare((Unit)o1, (Unit)o2) == 0;
		}
	}
}
