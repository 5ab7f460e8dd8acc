package com.solrefen.antithunder.object;

import java.util.List;

public class ChartOb2 {

	List<ItemOb> RainHour;
	List<ItemOb> Tempreture;
	List<ItemOb> Wind;

	/**
	 * Both wind types return the same Wind list. Forecast has no case and returns null.
	 */
	public List<ItemOb> getList(ChartType type) {
		List ob = null;
		switch (type) {
		case RainTotal:
			ob = RainHour;
			break;
		case Temperature:
			ob = Tempreture;
			break;
		case WindDirection:
			ob = Wind;
			break;
		case WindSpeed:
			ob = Wind;
			break;
		}
		return ob;
	}

}
