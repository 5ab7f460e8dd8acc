/*
 * Groups the rain, temperature and wind point lists and returns one of them for a chart type. Both
 * wind types share the Wind list, and Forecast gives null.
 */
package com.solrefen.antithunder.object;

import java.util.List;

public class ChartOb2 {

	List<ItemOb> RainHour;
	List<ItemOb> Tempreture;
	List<ItemOb> Wind;

	public List<ItemOb> getList(ChartType type) {
		List<ItemOb> list = null;
		switch (type) {
		case RainTotal:
			list = RainHour;
			break;
		case Temperature:
			list = Tempreture;
			break;
		case WindDirection:
			list = Wind;
			break;
		case WindSpeed:
			list = Wind;
			break;
		}
		return list;
	}

}
