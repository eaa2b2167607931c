/* The example host: does the platform's part of running the two services. It loads a JSON file of data
 * into the in-memory store, runs each of its calls and prints the result, then prints the data. */
package host;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtpm.mservice.SignCardServiceImpl;
import kd.wtc.wtpm.mservice.SupSignServiceImpl;

public class ExampleHost {
	public static void main(String[] args) throws Exception {
		JSONObject input = JSON.parseObject(Files.readString(Paths.get(args[0])));
		QueryServiceHelper.load(input.getJSONObject("data"));
		for (JSONObject call : input.getJSONArray("calls").toList(JSONObject.class)) {
			String name = call.getString("service") + "." + call.getString("method");
			System.out.println(name + " -> " + call(call.getString("service"), call.getString("method"), call.getJSONArray("args")));
		}
		System.out.println(json(QueryServiceHelper.STORE));
	}

	/** Runs the method of that name and number of arguments on the service, and gives its result as JSON. */
	public static String call(String service, String method, JSONArray args) throws Exception {
		Object target = "ISupSignService".equals(service) ? new SupSignServiceImpl() : new SignCardServiceImpl();
		for (Method candidate : target.getClass().getMethods()) {
			if (candidate.getName().equals(method) && candidate.getParameterCount() == args.size()) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = JSON.parseObject(JSON.toJSONString(args.get(i)), candidate.getGenericParameterTypes()[i], JSONReader.Feature.FieldBased);
				}
				return json(candidate.invoke(target, values));
			}
		}
		throw new NoSuchMethodException(service + "." + method);
	}

	public static String json(Object value) {
		return JSON.toJSONString(value, "yyyy-MM-dd HH:mm:ss", JSONWriter.Feature.FieldBased, JSONWriter.Feature.WriteNulls,
				JSONWriter.Feature.WriteNonStringKeyAsString);
	}
}
