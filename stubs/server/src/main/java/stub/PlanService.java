package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stub.CareService.filter;
import static stub.CareService.find;
import static stub.CareService.intOf;
import static stub.CareService.list;
import static stub.CareService.ok;

/**
 * Stands in for the plan part of the app's REST backend: a client's health plans and
 * implementation plans, the notes written in a plan, the order (assignment) a plan belongs to and
 * a plan's template. The company's "healthPlans", "planNotes", "planOrders" and "planTemplates" in
 * data.json are the state; a plan's notes are the "planNotes" whose HealthPlanId is the plan's,
 * and its order is the "planOrders" entry whose ID is the plan's OrderId.
 */
class PlanService implements CareService.Area
{
    @Override
    public CareService.Answer route(String method, String path, String body, JsonObject user, JsonObject company)
    {
        if (!method.equals("GET"))
            return null;
        String[] p = path.split("/");

        if (path.matches("client/\\d+/healthplans"))
        {
            int clientId = Integer.parseInt(p[1]);
            return ok(filter(list(company, "healthPlans"), plan -> intOf(plan, "ClientId") == clientId));
        }
        if (path.matches("healthplan/template/\\d+"))
            return found(find(list(company, "planTemplates"), "ID", new JsonPrimitive(Integer.parseInt(p[2]))), path);
        if (!path.matches("healthplan/\\d+(/notes|/order)?"))
            return null;

        int planId = Integer.parseInt(p[1]);
        JsonObject plan = find(list(company, "healthPlans"), "ID", new JsonPrimitive(planId));
        if (plan == null)
            return new CareService.Answer(404, "No such plan: " + planId);
        if (p.length == 2)
            return ok(plan);
        if (p[2].equals("notes"))
            return ok(filter(list(company, "planNotes"), note -> intOf(note, "HealthPlanId") == planId));

        JsonElement orderId = plan.get("OrderId");
        return found(orderId == null ? null : find(list(company, "planOrders"), "ID", orderId), path);
    }

    private static CareService.Answer found(JsonObject object, String path)
    {
        return object == null ? new CareService.Answer(404, "Nothing at " + path) : ok(object);
    }
}
