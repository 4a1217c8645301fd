/*
 * Stand-in for the Microsoft SQL Server that the admission app talks to, which can't run here.
 * A small TDS 7.1 server for the real jTDS 1.3.1 driver on localhost: every SQL batch and prepared
 * statement (sp_prepare, sp_execute) that it is sent runs in one embedded H2 database in MSSQLServer
 * mode, made from the app's schema (src/main/resources/schema.sql); the rows, update counts or
 * errors go back. The README's command runs it alone; the tests start it themselves.
 */
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_16LE;

public class SqlServerStub extends Thread {

    private static final int SP_PREPARE = 11;
    private static final int[] COLLATION = {0x09, 0x04, 0xD0, 0x00, 0x34};
    private static final Pattern QUOTED_OR_PARAMETER = Pattern.compile("'[^']*'|@P\\d+");

    private final ServerSocket server;
    private final Connection db;
    private final List<String> prepared = new ArrayList<>();

    public SqlServerStub(int port) throws IOException, SQLException {
        db = new org.h2.Driver().connect("jdbc:h2:mem:;MODE=MSSQLServer", new Properties());
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:schema.sql'");
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public static void main(String[] args) throws Exception {
        new SqlServerStub(1433).run();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client), "tds-client").start();
            }
        } catch (IOException closed) {
            // close() ends the server
        }
    }

    public void close() throws IOException, SQLException {
        server.close();
        db.close();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                // A request comes in packets: an 8-byte header (big-endian length), the last one with status 1
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                byte[] head = new byte[8];
                do {
                    in.readFully(head);
                    byte[] body = new byte[((head[2] & 0xFF) << 8 | head[3] & 0xFF) - 8];
                    in.readFully(body);
                    request.write(body);
                } while ((head[1] & 1) == 0);
                ByteBuffer req = ByteBuffer.wrap(request.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                Reply reply = new Reply();
                // Every client shares the single H2 connection and runs one request at a time
                // under this lock, with no separate session or transaction per connection as SQL
                // Server keeps.
                synchronized (db) {
                    if (head[0] == 0x10) {
                        login(req, reply);
                    } else if (head[0] == 0x01) {
                        // jTDS's first batch asks the maximum precision and sets options that H2 lacks
                        String sql = text(req, 0, req.capacity() / 2);
                        execute(sql.replace("@@MAX_PRECISION", "38").replaceAll("(?m)^SET .*$", ""), List.of(), reply);
                    } else {
                        rpc(req, reply);
                    }
                }
                reply.send(out);
            }
        } catch (IOException | RuntimeException e) {
            // the client closed its connection
        }
    }

    /**
     * Every login is accepted, because the user name and password in LOGIN7 are never read,
     * whereas SQL Server rejects a wrong password. The requested database is only echoed back.
     */
    private void login(ByteBuffer login7, Reply reply) {
        // LOGIN7 gives the database as offset and length in characters at byte 68
        String database = text(login7, login7.getShort(68) & 0xFFFF, login7.getShort(70) & 0xFFFF);
        reply.bytes(0xE3).u16(3 + 2 * database.length()).bytes(1).bVarchar(database).bytes(0);
        reply.bytes(0xE3, 8, 0, 7, 5).bytes(COLLATION).bytes(0);
        reply.bytes(0xAD).u16(50).bytes(1, 0x71, 0, 0, 1).bVarchar("Microsoft SQL Server").bytes(8, 0, 7, 0xF7);
        reply.done(0, 0);
    }

    private void rpc(ByteBuffer req, Reply reply) {
        req.getShort();
        int procedure = req.getShort();
        req.getShort();
        List<Object> params = new ArrayList<>();
        while (req.hasRemaining()) {
            int nameLength = req.get() & 0xFF;
            req.position(req.position() + 2 * nameLength + 1);
            int type = req.get() & 0xFF;
            if (type == 0x26) {
                req.get();
                params.add(req.get() == 0 ? null : req.getInt());
            } else if (type == 0xE7) {
                req.position(req.position() + 7);
                int length = req.getShort() & 0xFFFF;
                params.add(length == 0xFFFF ? null : text(req, req.position(), length / 2));
                req.position(req.position() + (length == 0xFFFF ? 0 : length));
            } else {
                // Only int and nvarchar parameters are decoded. Any other type throws, and serve()
                // answers by dropping the connection.
                throw new IllegalArgumentException("parameter type " + type);
            }
        }
        // Any procedure other than sp_prepare is run as sp_execute. Handles are 1-based positions
        // in one list shared by all connections, which is never pruned.
        if (procedure == SP_PREPARE) {
            // (handle output, definitions, statement, options): H2 takes ? for each @Pn outside quotes
            Matcher m = QUOTED_OR_PARAMETER.matcher((String) params.get(2));
            StringBuffer sql = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sql, m.group().startsWith("@") ? "?" : Matcher.quoteReplacement(m.group()));
            }
            prepared.add(m.appendTail(sql).toString());
            reply.bytes(0xAC, 0, 0, 0, 1, 0, 0, 0, 0, 0x26, 4, 4).i32(prepared.size()).done(0, 0);
        } else {
            // sp_execute (handle, values in @Pn order)
            execute(prepared.get((Integer) params.get(0) - 1), params.subList(1, params.size()), reply);
        }
    }

    private void execute(String sql, List<Object> values, Reply reply) {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                st.setObject(i + 1, values.get(i));
            }
            if (!st.execute()) {
                reply.done(0x10, st.getUpdateCount());
                return;
            }
            ResultSet rs = st.getResultSet();
            ResultSetMetaData meta = rs.getMetaData();
            int columns = meta.getColumnCount();
            reply.bytes(0x81).u16(columns);
            for (int c = 1; c <= columns; c++) {
                reply.bytes(0, 0, 1, 0);
                if (meta.getColumnType(c) == Types.INTEGER) {
                    reply.bytes(0x26, 4);
                } else {
                    reply.bytes(0xE7, 0x40, 0x1F).bytes(COLLATION);
                }
                reply.bVarchar(meta.getColumnLabel(c));
            }
            int rows = 0;
            for (; rs.next(); rows++) {
                reply.bytes(0xD1);
                for (int c = 1; c <= columns; c++) {
                    String value = rs.getString(c);
                    if (meta.getColumnType(c) == Types.INTEGER) {
                        reply.bytes(value == null ? 0 : 4);
                        if (value != null) {
                            reply.i32(rs.getInt(c));
                        }
                    } else if (value == null) {
                        reply.u16(0xFFFF);
                    } else {
                        reply.u16(2 * value.length()).chars(value);
                    }
                }
            }
            reply.done(0x10, rows);
        } catch (SQLException e) {
            String message = e.getMessage();
            // Errors carry H2's own error code and message, with severity 16 and state 1, not SQL
            // Server's error numbers.
            reply.bytes(0xAA).u16(12 + 2 * message.length()).i32(e.getErrorCode()).bytes(1, 16)
                    .u16(message.length()).chars(message).bytes(0, 0).u16(1);
            reply.done(2, 0);
        }
    }

    private static String text(ByteBuffer buffer, int offset, int chars) {
        return new String(buffer.array(), offset, 2 * chars, UTF_16LE);
    }

    /** The tokens of one reply, little-endian, sent in packets of type 4. */
    private static class Reply extends ByteArrayOutputStream {

        Reply bytes(int... values) {
            for (int value : values) {
                write(value);
            }
            return this;
        }

        Reply u16(int value) {
            return bytes(value, value >> 8);
        }

        Reply i32(int value) {
            return u16(value).u16(value >>> 16);
        }

        Reply chars(String s) {
            writeBytes(s.getBytes(UTF_16LE));
            return this;
        }

        Reply bVarchar(String s) {
            return bytes(s.length()).chars(s);
        }

        Reply done(int status, int count) {
            return bytes(0xFD).u16(status).u16(0).i32(count);
        }

        void send(OutputStream out) throws IOException {
            int pos = 0;
            do {
                int length = Math.min(count - pos, 4096 - 8);
                int last = pos + length == count ? 1 : 0;
                out.write(new byte[] {4, (byte) last, (byte) ((length + 8) >> 8), (byte) (length + 8), 0, 0, 1, 0});
                out.write(buf, pos, length);
                pos += length;
            } while (pos < count);
            out.flush();
        }
    }
}
