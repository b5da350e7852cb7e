/*
 * Stand-in for the fuel-control web API, which can't be had here: a server on 127.0.0.1 (a port
 * chosen at start) that answers at the paths in utils.Utils from the records in fuel-api.json beside
 * this file. Container levels change with each posted dispatch or receipt of the container's fuel
 * type while it runs. The app is pointed at it by a settings QR whose main URL is url().
 */
package fuelapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tormedor.fuelcontrol.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelApiServer {
    private final JSONObject data;
    private final HttpServer server;

    public FuelApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/fuelapi/fuel-api.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Object answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (answer == null) {
                status = 404;
                body = "{}";
            } else {
                body = answer.toString();
            }
        } catch (JSONException e) {
            status = 400;
            body = "{\"Message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request, or null where there is none (404). */
    private Object answer(String method, String path, String request) throws JSONException {
        if (method.equals("POST")) {
            if (path.equals(Utils.DISPATCH_POST_API)) {
                JSONObject dispatch = new JSONObject(request);
                return move(dispatch.getString("FuelContainerId"), dispatch.getInt("FuelTypeId"), -dispatch.getDouble("AmountDispatched"), "dispatched from");
            }
            if (path.equals(Utils.RECEIPT_POST_API)) {
                JSONObject receipt = new JSONObject(request);
                return move(receipt.getString("ContainerId"), receipt.getInt("FuelTypeId"), receipt.getDouble("AmountReceived"), "received into");
            }
            return null;
        }
        if (path.equals(Utils.FUEL_TYPE_API)) {
            return data.getJSONArray("fuelTypes");
        }
        if (path.equals(Utils.VENDOR_API)) {
            return data.getJSONArray("vendors");
        }
        if (path.startsWith(Utils.FUEL_API)) {
            JSONObject station = find("stations", "FuelStationId", path.substring(Utils.FUEL_API.length()));
            return station == null ? new JSONArray() : new JSONArray().put(station);
        }
        if (path.startsWith(Utils.DISPATCHER_API)) {
            return find("dispatchers", "EmployeeId", path.substring(Utils.DISPATCHER_API.length()));
        }
        if (path.startsWith(Utils.CUSTOMER_API)) {
            return find("customers", "EmployeeId", path.substring(Utils.CUSTOMER_API.length()));
        }
        if (path.startsWith(Utils.CAR_API)) {
            // The app asks for a vehicle by the code that it scanned.
            return find("vehicles", "VehicleCode", path.substring(Utils.CAR_API.length()));
        }
        return null;
    }

    private JSONObject find(String records, String key, String id) throws JSONException {
        JSONArray array = data.getJSONArray(records);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(id)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** Changes a container's level by amount and says so in the Result; its fuel type must be the one posted. */
    private JSONObject move(String containerId, int fuelTypeId, double amount, String what) throws JSONException {
        JSONArray stations = data.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            JSONArray containers = stations.getJSONObject(i).getJSONArray("FuelContainers");
            for (int j = 0; j < containers.length(); j++) {
                JSONObject container = containers.getJSONObject(j);
                if (container.getString("FuelContainerId").equals(containerId)) {
                    if (container.getInt("FuelTypeId") != fuelTypeId) {
                        throw new JSONException(container.getString("FuelContainerName") + " does not hold fuel type " + fuelTypeId);
                    }
                    container.put("CurrentLevel", container.getDouble("CurrentLevel") + amount);
                    return new JSONObject().put("Result", Math.abs(amount) + " Lts " + what + " "
                            + container.getString("FuelContainerName"));
                }
            }
        }
        return null;
    }
}
