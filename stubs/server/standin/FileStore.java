/*
 * Part of the backend stand-in (see StandIn): the file server. An upload is stored under a new id
 * and served back at /file/<id>; the seed's images, voice clips and attachments are the files
 * under stubs/files/, served at /file/<name>.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FileStore {

    /** The file server address that the sign-in reply hands out. */
    public static final String SERVER = "http://files.school-app.example/file/upload";
    public static final String BASE = "http://files.school-app.example/file/";

    private final AtomicLong ids = new AtomicLong(5001);
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    FileStore(StandIn standIn) {
        standIn.route("/file/upload", call -> {
            String id = String.valueOf(ids.getAndIncrement());
            files.put(id, call.body);
            types.put(id, call.params.getOrDefault("type", "jpg"));
            return id;
        });
        standIn.prefix("/file/", call -> {
            String id = call.path.substring("/file/".length());
            byte[] bytes = files.get(id);
            String type = types.get(id);
            if (bytes == null) {
                File file = new File("stubs/files", id);
                if (id.contains("/") || !file.isFile()) {
                    throw new StandIn.Refused(404, "文件不存在");
                }
                bytes = Files.readAllBytes(file.toPath());
                type = id.substring(id.lastIndexOf('.') + 1);
            }
            return new StandIn.Raw(bytes, mime(type));
        });
    }

    /** The address of a stored or seed file. */
    public static String url(String id) {
        return BASE + id;
    }

    private static String mime(String type) {
        switch (type) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "amr":
                return "audio/amr";
            default:
                return "application/octet-stream";
        }
    }
}
