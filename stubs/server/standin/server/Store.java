// Stand-in for the app's server, for tests and the start: the record store it keeps in memory.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 记录仓库：每张表是一组 JSONObject 行，每表自增 id；启动时从同目录的 seed.json 播种。
 * 种子里的 "{base}" 换成本服务地址，"@day:N"（可带 " HH:mm"）换成今天起第 N 天的毫秒时间，
 * "@month:M:D" 换成往后 M 个月（负数为往前）第 D 天零点的毫秒时间。
 */
final class Store
{
    private final Map<String, JSONArray> tables = new LinkedHashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();
    /** 种子里的 settings：佣金比例、滚动公告等 */
    final JSONObject settings;
    /** 种子里的 images：名字 → [宽, 高, "#RRGGBB"] */
    final JSONObject images;
    /** 种子里的 pages：文件名 → HTML 内容（轮播图链接的网页） */
    final JSONObject pages;

    Store(String base)
    {
        String text = readSeed().replace("{base}", base);
        JSONObject seed = JSON.parseObject(text, Feature.OrderedField);
        settings = seed.getJSONObject("settings");
        images = seed.getJSONObject("images");
        pages = seed.getJSONObject("pages");
        JSONObject seedTables = seed.getJSONObject("tables");
        for (String name : seedTables.keySet())
        {
            JSONArray rows = table(name);
            for (Object o : seedTables.getJSONArray(name))
            {
                JSONObject row = (JSONObject) resolve(o);
                rows.add(row);
                lastIds.merge(name, row.getLongValue("id"), Math::max);
            }
        }
    }

    private static String readSeed()
    {
        try (InputStream in = Store.class.getResourceAsStream("seed.json"))
        {
            if (in == null)
                throw new IllegalStateException("standin/server/seed.json is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** 把种子里的相对日期换成毫秒时间 */
    private static Object resolve(Object value)
    {
        if (value instanceof JSONObject)
        {
            JSONObject obj = (JSONObject) value;
            for (Map.Entry<String, Object> e : obj.entrySet())
                e.setValue(resolve(e.getValue()));
        } else if (value instanceof JSONArray)
        {
            JSONArray arr = (JSONArray) value;
            for (int i = 0; i < arr.size(); i++)
                arr.set(i, resolve(arr.get(i)));
        } else if (value instanceof String && ((String) value).startsWith("@"))
        {
            String s = (String) value;
            Calendar c = Calendar.getInstance();
            String time = "00:00";
            if (s.startsWith("@day:"))
            {
                String[] parts = s.substring(5).split(" ");
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0]));
                if (parts.length > 1)
                    time = parts[1];
            } else if (s.startsWith("@month:"))
            {
                String[] parts = s.substring(7).split(":");
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, Integer.parseInt(parts[0]));
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1]));
            } else
                return value;
            String[] hm = time.split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }
        return value;
    }

    /** 一张表的活动列表（不存在则新建） */
    JSONArray table(String name)
    {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    /** 新增一行：分配 id，补上 createTime/updateTime */
    JSONObject insert(String table, JSONObject row)
    {
        long id = lastIds.merge(table, 1L, Long::sum);
        row.put("id", id);
        long now = System.currentTimeMillis();
        row.putIfAbsent("createTime", now);
        row.putIfAbsent("updateTime", now);
        table(table).add(row);
        return row;
    }

    JSONObject find(String table, long id)
    {
        for (Object o : table(table))
        {
            JSONObject row = (JSONObject) o;
            if (row.getLongValue("id") == id)
                return row;
        }
        return null;
    }

    List<JSONObject> where(String table, Predicate<JSONObject> test)
    {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : table(table))
        {
            if (test.test((JSONObject) o))
                rows.add((JSONObject) o);
        }
        return rows;
    }

    JSONObject first(String table, Predicate<JSONObject> test)
    {
        List<JSONObject> rows = where(table, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    boolean remove(String table, long id)
    {
        JSONObject row = find(table, id);
        return row != null && table(table).remove(row);
    }
}
