// Stand-in for the app's server and its pay server, for tests and the start: a small working replacement on 127.0.0.1.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 服务端替身：应用服务器（/info/InfoServlet、/resx/StroageServlet）和支付服务器（/info/*PayServlet）
 * 用同一个地址。记录在内存中，启动时从 seed.json 播种；发出的图片、上传的文件和新版安装包都由它自己提供。
 * 每个 JVM 只启动一次：若另一个类加载器（如 Robolectric 的另一个沙箱）已经启动，就转给那一个。
 */
public final class StandInServer
{
    /**
     * Runs one loopback HTTP server on a free port that answers both the app server's InfoServlet
     * and the pay servlets. It answers from an in-memory Store through Actions, holding a lock on
     * the actions object, and serves the generated PNGs, seed HTML pages, placeholder APK bytes
     * and uploaded files from a path-to-bytes map. Each public method calls start first. If a
     * thread named standin-server with another class loader is already running, start finds this
     * class in that loader and forwards every later call to it by reflection, so a JVM holds only
     * one server.
     */
    private static final String REGISTRY_THREAD = "standin-server";
    private static final List<String> PAY_SERVLETS = Arrays.asList("WxPayServlet", "WxSprringPayServlet",
            "AlipayPayServlet", "AlipaySprringPayServlet");

    private static String address;
    /** 另一个类加载器里已在运行的本类 */
    private static Class<?> elsewhere;
    private static Actions actions;
    /** 对外提供的文件：路径 → 内容，及其类型 */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private static int uploads;

    private StandInServer()
    {
    }

    /**
     * 启动（每个 JVM 一次）并播种，返回地址，如 http://127.0.0.1:PORT；应用服务器与支付服务器都用它。
     */
    public static synchronized String start()
    {
        if (address != null)
            return address;
        try
        {
            Class<?> running = findRunning();
            if (running != null)
            {
                elsewhere = running;
                address = (String) call("start", new Class<?>[0]);
                return address;
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Store store = new Store(base);
            actions = new Actions(store, base);
            publish(store, base);
            address = base;
            server.createContext("/", StandInServer::serve);
            // 服务线程继承启动它的线程的 daemon 属性：从守护线程启动，测试结束时 JVM 不必等它
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            Thread registry = new Thread(() -> {
                while (true)
                    LockSupport.park();
            }, REGISTRY_THREAD);
            registry.setDaemon(true);
            registry.setContextClassLoader(StandInServer.class.getClassLoader());
            registry.start();
            System.out.println("Stand-in server at " + base);
            return address;
        } catch (IOException | InterruptedException e)
        {
            throw new IllegalStateException("stand-in server cannot start", e);
        }
    }

    /** 该手机号最后一次收到的验证码，没有则为 null */
    public static String smsCode(String phone)
    {
        start();
        if (elsewhere != null)
            return (String) call("smsCode", new Class<?>[]{String.class}, phone);
        synchronized (actions)
        {
            return actions.smsCodes.get(phone);
        }
    }

    /** 测试用：把支付服务以该 extData（商户订单号）开出的待支付记录记为已支付（payStatus 2） */
    public static void markPaid(String extData)
    {
        start();
        if (elsewhere != null)
        {
            call("markPaid", new Class<?>[]{String.class}, extData);
            return;
        }
        synchronized (actions)
        {
            actions.markPaid(extData);
        }
    }

    /** 一张表的活动列表，如 "user"、"coach"、"reserveCourse"、"comment"、"msg"、"pay" */
    @SuppressWarnings("unchecked")
    public static JSONArray records(String table)
    {
        start();
        if (elsewhere != null)
            return new JSONArray((List<Object>) call("records", new Class<?>[]{String.class}, table));
        synchronized (actions)
        {
            return actions.store.table(table);
        }
    }

    private static Class<?> findRunning()
    {
        ClassLoader mine = StandInServer.class.getClassLoader();
        for (Thread t : Thread.getAllStackTraces().keySet())
        {
            ClassLoader loader = t.getContextClassLoader();
            if (REGISTRY_THREAD.equals(t.getName()) && loader != null && loader != mine)
            {
                try
                {
                    return Class.forName(StandInServer.class.getName(), true, loader);
                } catch (ClassNotFoundException e)
                {
                    return null;
                }
            }
        }
        return null;
    }

    private static Object call(String method, Class<?>[] types, Object... args)
    {
        try
        {
            return elsewhere.getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e)
        {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** 生成种子里的图片、轮播图网页和新版安装包 */
    private static void publish(Store store, String base)
    {
        for (String name : store.images.keySet())
        {
            JSONArray spec = store.images.getJSONArray(name);
            put("/files/img/" + name + ".png", png(spec.getIntValue(0), spec.getIntValue(1),
                    Integer.parseInt(spec.getString(2).substring(1), 16)), "image/png");
        }
        for (String name : store.pages.keySet())
            put("/files/" + name, store.pages.getString(name).getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        for (Object o : store.table("version"))
        {
            String url = ((JSONObject) o).getString("androidNewVersionUrl");
            if (url != null && url.startsWith(base))
                put(url.substring(base.length()), ("stand-in apk " + url).getBytes(StandardCharsets.UTF_8),
                        "application/vnd.android.package-archive");
        }
    }

    private static void put(String path, byte[] content, String type)
    {
        files.put(path, content);
        fileTypes.put(path, type);
    }

    private static void serve(HttpExchange ex) throws IOException
    {
        try
        {
            // 像网络一样晚几毫秒再答：本机回环上答得太快时，loopj 1.4.8 各请求共用的一个 HttpContext
            // 会让同时发出的请求之一偶尔失败（"Connection has been shut down"）
            LockSupport.parkNanos(5_000_000);
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/info/") ? path.substring(6) : "";
            if (path.equals("/info/InfoServlet"))
            {
                Map<String, String> form = form(ex);
                JSONObject request = form.containsKey("data") ? JSON.parseObject(form.get("data")) : null;
                Object answer;
                if (request == null)
                    answer = Actions.fail("400", "请求参数有误");
                else
                {
                    synchronized (actions)
                    {
                        answer = actions.handle(request.getString("action"), request.getString("target"), request.get("params"));
                    }
                }
                send(ex, 200, json(answer), "application/json;charset=UTF-8");
            } else if (path.equals("/resx/StroageServlet") && ex.getRequestMethod().equals("POST"))
            {
                send(ex, 200, json(upload(ex)), "application/json;charset=UTF-8");
            } else if (PAY_SERVLETS.contains(name))
            {
                Object answer;
                synchronized (actions)
                {
                    answer = actions.payServlet(name, query(ex.getRequestURI().getRawQuery()));
                }
                if (answer instanceof String)
                    send(ex, 200, ((String) answer).getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
                else
                    send(ex, 200, json(answer), "application/json;charset=UTF-8");
            } else if (files.containsKey(path) && ex.getRequestMethod().equals("GET"))
            {
                send(ex, 200, files.get(path), fileTypes.get(path));
            } else
            {
                send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (RuntimeException e)
        {
            e.printStackTrace();
            send(ex, 500, "Internal Server Error".getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally
        {
            ex.close();
        }
    }

    private static byte[] json(Object answer)
    {
        return JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }

    private static byte[] body(HttpExchange ex) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody())
        {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 查询串和表单体（application/x-www-form-urlencoded）里的字段 */
    private static Map<String, String> form(HttpExchange ex) throws IOException
    {
        Map<String, String> fields = query(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST"))
            fields.putAll(query(new String(body(ex), StandardCharsets.UTF_8)));
        return fields;
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> fields = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return fields;
        try
        {
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    /** 收下 multipart/form-data 里的 fileInput 文件，之后在 objectURL 处提供，回答 UploadModel */
    private static JSONObject upload(HttpExchange ex) throws IOException
    {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        JSONObject answer = new JSONObject(true);
        answer.put("datetime", System.currentTimeMillis());
        if (at < 0)
        {
            answer.put("responseCode", 0);
            answer.put("responseMsg", "请以multipart/form-data上传");
            return answer;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = body(ex);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, delimiter, 0); start >= 0; )
        {
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (next < 0)
                break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next)
            {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                // 空文件算作未收到
                if (head.contains("name=\"fileInput\"") && next - 2 > headEnd + 4)
                {
                    byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    String fileName = between(head, "filename=\"", "\"");
                    String contentType = between(head, "Content-Type:", "\r\n").trim();
                    String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
                    if (contentType.isEmpty() || contentType.equals("application/octet-stream"))
                        contentType = ext.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg";
                    String path;
                    synchronized (StandInServer.class)
                    {
                        path = "/resx/files/" + (++uploads) + ext;
                    }
                    put(path, content, contentType);
                    answer.put("objectContentLength", content.length);
                    answer.put("objectContentType", contentType);
                    answer.put("objectETag", Actions.hex(Actions.digest("MD5", new String(content, StandardCharsets.ISO_8859_1))));
                    answer.put("objectURL", address + path);
                    answer.put("responseCode", 1);
                    answer.put("responseMsg", "上传成功");
                    return answer;
                }
            }
            start = next;
        }
        answer.put("responseCode", 0);
        answer.put("responseMsg", "未收到文件");
        return answer;
    }

    private static String between(String text, String from, String to)
    {
        int a = text.indexOf(from);
        if (a < 0)
            return "";
        int b = text.indexOf(to, a + from.length());
        return b < 0 ? text.substring(a + from.length()) : text.substring(a + from.length(), b);
    }

    private static int indexOf(byte[] data, byte[] part, int from)
    {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++)
        {
            for (int j = 0; j < part.length; j++)
            {
                if (data[i + j] != part[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    /** 单色 PNG（RGB，8 位） */
    private static byte[] png(int width, int height, int rgb)
    {
        try
        {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels))
            {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++)
                {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++)
                    z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
    {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
