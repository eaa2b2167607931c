/* Stand-in for the attendance base module's ShiftService: shifts from the wtbd_shift rows. */
package kd.wtc.wtbs.business.shift;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class ShiftService {
	public Map<Long, Shift> getShiftEvalVoMapByVids(List<Long> shiftIds) {
		Map<Long, Shift> shifts = new HashMap<>();
		for (DynamicObject row : new HRBaseServiceHelper("wtbd_shift").loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, shiftIds)})) {
			List<Shift.CardPoint> cardPoints = row.getDynamicObjectCollection("entryentity").stream()
					.map(entry -> new Shift.CardPoint(entry.getLong("pointdesc.id"), entry.getInt("pointtime"))).collect(Collectors.toList());
			shifts.put(row.getLong("id"), new Shift(row.getLong("id"), cardPoints));
		}
		return shifts;
	}
}
