// Stand-in for the game's server: answers each API path the app calls, from and into the Store.
package com.zaltebex.drawstory.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.zaltebex.drawstory.server.Store.Entity;
import com.zaltebex.drawstory.server.Store.Invitation;
import com.zaltebex.drawstory.server.Store.Player;
import com.zaltebex.drawstory.server.Store.Turn;

class Handler implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int FEED_PAGE = 20;

    private final Store store;
    private final String assetsUrl;

    Handler(Store store, String assetsUrl) {
        this.store = store;
        this.assetsUrl = assetsUrl;
    }

    private static class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private static class Request {
        String method;
        String route;
        String param;
        Map<String, List<String>> query = new HashMap<>();
        JsonObject body;
        Player me;

        String q(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        long qLong(String name) {
            String value = q(name);
            if (value == null) {
                throw new IllegalArgumentException("missing " + name);
            }
            return new BigDecimal(value).longValue();
        }

        int qInt(String name, int defaultValue) {
            return q(name) == null ? defaultValue : (int) qLong(name);
        }

        String text(String key) {
            JsonElement element = body.get(key);
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }

        Long bodyLong(String key) {
            JsonElement element = body.get(key);
            return element == null || element.isJsonNull() ? null : element.getAsLong();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("assets/")) {
                byte[] data;
                synchronized (store) {
                    data = store.assets.get(path.substring("assets/".length()));
                }
                if (data == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, data.length);
                    exchange.getResponseBody().write(data);
                }
                return;
            }
            HttpHandler own = GameServer.routes.get(exchange.getRequestMethod() + " " + path);
            if (own != null) {
                own.handle(exchange);
                return;
            }
            Reply reply;
            try {
                Request request = request(exchange, path);
                synchronized (store) {
                    reply = route(request, exchange.getRequestHeaders());
                }
            } catch (IllegalArgumentException | IllegalStateException | JsonParseException | UnsupportedOperationException e) {
                reply = new Reply(400, map("error", String.valueOf(e.getMessage())));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, null);
            }
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private Request request(HttpExchange exchange, String path) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.route = path;
        if (path.startsWith("v2/friends/invite/") || path.startsWith("follow/list/")) {
            int slash = path.lastIndexOf('/');
            request.route = path.substring(0, slash + 1) + "*";
            request.param = path.substring(slash + 1);
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!request.query.containsKey(name)) {
                    request.query.put(name, new ArrayList<String>());
                }
                request.query.get(name).add(value);
            }
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        request.body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        return request;
    }

    private Reply route(Request r, Headers headers) {
        String key = r.method + " " + r.route;
        if (key.equals("POST auth/anonymous")) {
            return signIn(r);
        }
        r.me = store.playerForToken(headers.getFirst("X-Token-Key"));
        if (r.route.startsWith("auth/")) {
            return r.me == null ? new Reply(401, null) : core(key, r);
        }
        if (!store.apiKeys.contains(headers.getFirst("X-Api-Key"))) {
            return new Reply(410, null);
        }
        if (r.me == null) {
            return new Reply(401, null);
        }
        if (r.me.banned()) {
            return new Reply(401, map("id", r.me.id, "reason", r.me.banReason, "bannedUntil", r.me.bannedUntil));
        }
        r.me.ls = Store.now();
        switch (key) {
            case "GET start": return start(r.me);
            case "GET feed": return feed(r);
            case "GET feed/player": return playerFeed(r);
            case "GET gallery": return gallery(r.me);
            case "GET v2/friends":
                return new Reply(200, friendsPage(r.me, r.q("paginator"), r.qInt("limit", 100)));
            case "POST entities/fetch-multi": return fetchMulti(r);
            case "GET entities": return status(r);
            case "POST player/profile": return editProfile(r);
            case "POST players/profiles": return profiles(r);
            case "POST player/status": return postStatus(r);
            case "GET player/search": return search(r);
            case "POST v2/preferences/notifications": return notifications(r);
            case "POST stories": return startStory(r);
            case "GET stories": return story(r);
            case "PUT stories/turns": return takeTurn(r);
            case "PUT stories/pass": return passTurn(r);
            case "GET player/pending-stories":
                return new Reply(200, map("pendingStories", map("items", pendingItems(r.me))));
            case "GET stories/quick-turn": return quickTurn(r.me);
            case "GET stories/request-more": return requestMore(r.me);
            case "POST follow": return follow(r);
            case "DELETE follow/delete": return unfollow(r);
            case "GET follow/list/*": return followList(r, r.param, true);
            case "GET follow/list": return followList(r, r.q("kind"), false);
            case "GET v2/friends/invite": return invitations(r.me);
            case "POST v2/friends/invite": return invite(r);
            case "POST v2/friends/invite/*": return answerInvitation(r, true);
            case "DELETE v2/friends/invite/*": return answerInvitation(r, false);
            case "POST counters": return counter(r, r.q("name"), 1);
            case "GET counters": return counter(r, r.q("name"), 0);
            case "GET counters/multi": return counters(r);
            case "POST player/feed/like": return like(r, true);
            case "DELETE player/feed/like": return like(r, false);
            case "POST player/feed/favorite": return favourite(r, true);
            case "DELETE player/feed/favorite": return favourite(r, false);
            case "GET player/favorites": return favourites(r);
            case "POST entities/share": return share(r);
            case "PUT player/feed/report": return reportEntity(r);
            case "PUT player/profile/report": return reportPlayer(r);
            case "GET entities/comments": return comments(r);
            case "POST entities/comments": return addComment(r);
            // No in-app purchase is ever paid here, so every receipt is refused.
            case "POST iap/receipt/android": return new Reply(402, null);
            default: return new Reply(404, null);
        }
    }

    // ---------------------------------------------------------------- sign-in (core service)

    private Reply signIn(Request r) {
        String deviceId = r.text("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return new Reply(400, null);
        }
        Player player = store.playerForDevice(deviceId);
        if (r.text("locale") != null) {
            player.locale = r.text("locale");
        }
        return new Reply(200, map(
                "player", map("id", player.id, "auths_facebook", player.facebookId != null),
                "token", map("tokenKey", store.newToken(player))));
    }

    private Reply core(String key, Request r) {
        switch (key) {
            case "POST auth/push-token":
                r.me.pushToken = r.text("pushToken");
                return new Reply(204, null);
            case "POST auth/play-games":
                r.me.playGamesToken = r.text("token");
                return new Reply(204, null);
            case "POST auth/facebook": return associateFacebook(r);
            default: return new Reply(404, null);
        }
    }

    private Reply associateFacebook(Request r) {
        String facebookId = r.text("userId");
        if (facebookId == null) {
            return new Reply(400, null);
        }
        Long owner = store.facebookIds.get(facebookId);
        if (owner == null || owner == r.me.id) {
            if (r.me.facebookId != null) {
                store.facebookIds.remove(r.me.facebookId);
            }
            r.me.facebookId = facebookId;
            store.facebookIds.put(facebookId, r.me.id);
            return new Reply(204, null);
        }
        if (!r.body.has("forceAssociation") || !r.body.get("forceAssociation").getAsBoolean()) {
            return new Reply(409, null);
        }
        // Forced: this device and its tokens now sign in to the player that owns the Facebook login.
        for (Map.Entry<String, Long> device : store.devices.entrySet()) {
            if (device.getValue() == r.me.id) {
                device.setValue(owner);
            }
        }
        for (Map.Entry<String, Long> token : store.tokens.entrySet()) {
            if (token.getValue() == r.me.id) {
                token.setValue(owner);
            }
        }
        return new Reply(204, null);
    }

    // ---------------------------------------------------------------- players and profiles

    private Reply start(Player me) {
        Map<String, Object> conf = map(
                "url", assetsUrl,
                "serverVersion", 1,
                "cacheTtl", 3600,
                "topGalleryTtl", 1200,
                "autopass_threshold", Store.AUTOPASS_THRESHOLD,
                "initialAdFreeTime", 86400,
                "colours", store.dailyColours(),
                "colorDuration", Store.COLOR_DURATION,
                "firebaseAbBlack", store.startSeconds);
        return new Reply(200, map(
                "since", String.valueOf(System.currentTimeMillis()),
                "player", map("id", me.id, "cd", String.valueOf(me.cd), "ls", String.valueOf(me.ls),
                        "auths_facebook", me.facebookId != null),
                "pendingStories", map("items", pendingItems(me)),
                "conf", conf,
                "meta", playerMeta(me),
                "friends", friendsPage(me, null, 100)));
    }

    private Map<String, Object> playerMeta(Player p) {
        return map("outstanding", store.pending(p).size(),
                "followers", p.followers.size(),
                "following", p.following.size(),
                "favourites", p.favourites.size(),
                "meta", profileMeta(p),
                "vip", p.vip,
                "iap", p.iap,
                "cd", p.cd,
                "np_sc", notification(p, "np_sc"),
                "np_st", notification(p, "np_st"),
                "np_fr", notification(p, "np_fr"));
    }

    private boolean notification(Player p, String key) {
        return !Boolean.FALSE.equals(p.notifications.get(key));
    }

    private Map<String, Object> profileMeta(Player p) {
        return map("ds.profile.name", p.name, "ds.profile.bio", p.bio, "ds.profile.img", avatar(p));
    }

    // Each avatar upload gets a new address, so caches keyed by address see the new drawing.
    private String avatar(Player p) {
        return assetsUrl + "avatars/" + p.id + "-" + p.avatarVersion + ".mavx";
    }

    private Map<String, Object> friend(Player p) {
        return map("id", p.id, "vip", p.vip, "iap", p.iap, "lastSeen", String.valueOf(p.ls), "meta", profileMeta(p));
    }

    private Map<String, Object> friendsPage(Player me, String paginator, int limit) {
        List<Long> ids = new ArrayList<>(me.friends);
        Collections.sort(ids);
        int from = paginator == null ? 0 : Integer.parseInt(paginator);
        int to = Math.min(ids.size(), from + limit);
        List<Object> items = new ArrayList<>();
        for (long id : ids.subList(Math.min(from, to), to)) {
            items.add(friend(store.player(id)));
        }
        return map("items", items, "paginator", to < ids.size() ? String.valueOf(to) : null);
    }

    private Reply editProfile(Request r) {
        Player me = r.me;
        if (r.body.has("ds.profile.name")) {
            me.name = r.text("ds.profile.name").trim();
        }
        if (r.body.has("ds.profile.bio")) {
            me.bio = r.text("ds.profile.bio").trim();
        }
        if (r.body.has("ds.profile.img")) {
            byte[] drawing = decode(r.text("ds.profile.img"));
            me.avatarVersion++;
            store.assets.put("avatars/" + me.id + "-" + me.avatarVersion + ".mavx", drawing);
        }
        return new Reply(200, map(
                "player", map("id", me.id, "cd", String.valueOf(me.cd), "ls", String.valueOf(me.ls)),
                "conf", map("url", assetsUrl),
                "meta", playerMeta(me)));
    }

    private Reply profiles(Request r) {
        List<Object> items = new ArrayList<>();
        for (JsonElement id : r.body.getAsJsonArray("player_ids")) {
            Player p = store.player(id.getAsLong());
            if (p != null) {
                items.add(friend(p));
            }
        }
        return new Reply(200, map("items", items));
    }

    private Reply search(Request r) {
        String query = r.q("query");
        if (query == null) {
            return new Reply(400, null);
        }
        List<Object> found = new ArrayList<>();
        for (Player p : store.players.values()) {
            if (p != r.me && !p.name.isEmpty() && p.name.toLowerCase().contains(query.toLowerCase())) {
                found.add(map("id", p.id, "lastSeen", p.ls, "meta", profileMeta(p)));
            }
        }
        int from = r.q("paginator") == null ? 0 : Integer.parseInt(r.q("paginator"));
        int to = Math.min(found.size(), from + r.qInt("limit", 20));
        return new Reply(200, map("items", found.subList(Math.min(from, to), to),
                "paginator", to < found.size() ? String.valueOf(to) : null));
    }

    private Reply notifications(Request r) {
        for (Map.Entry<String, JsonElement> entry : r.body.entrySet()) {
            r.me.notifications.put(entry.getKey(), entry.getValue().getAsBoolean());
        }
        return new Reply(204, null);
    }

    private Reply counter(Request r, String name, int increment) {
        if (name == null) {
            return new Reply(400, null);
        }
        Integer value = r.me.counters.get(name);
        int count = (value == null ? 0 : value) + increment;
        r.me.counters.put(name, count);
        return new Reply(200, map("n", name, "c", count));
    }

    private Reply counters(Request r) {
        List<Object> items = new ArrayList<>();
        List<String> names = r.query.get("name[]");
        for (String name : names == null ? new ArrayList<String>() : names) {
            items.add(counter(r, name, 0).body);
        }
        return new Reply(200, map("items", items));
    }

    // ---------------------------------------------------------------- friends and follows

    private Reply follow(Request r) {
        Player target = store.player(r.bodyLong("target"));
        if (target == null) {
            return new Reply(404, null);
        }
        if (target == r.me) {
            return new Reply(400, null);
        }
        r.me.following.add(target.id);
        target.followers.add(r.me.id);
        return new Reply(200, map("source", r.me.id, "target", target.id));
    }

    private Reply unfollow(Request r) {
        Player target = store.player(r.qLong("playerId"));
        if (target == null) {
            return new Reply(404, null);
        }
        r.me.following.remove(target.id);
        target.followers.remove(r.me.id);
        return new Reply(204, null);
    }

    private Reply followList(Request r, String kind, boolean paged) {
        Player p = store.player(r.qLong("playerId"));
        Set<Long> set = p == null ? null : "followers".equals(kind) ? p.followers : "following".equals(kind) ? p.following : null;
        if (set == null) {
            return new Reply(404, null);
        }
        List<Long> ids = new ArrayList<>(set);
        if (!paged) {
            return new Reply(200, map("results", ids,
                    "pagination", map("per_page", ids.size(), "result", ids.size(), "page", 1, "pages", 1)));
        }
        int from = r.q("paginator") == null ? 0 : Integer.parseInt(r.q("paginator"));
        int to = Math.min(ids.size(), from + r.qInt("limit", 20));
        return new Reply(200, map("items", ids.subList(Math.min(from, to), to),
                "paginator", to < ids.size() ? String.valueOf(to) : null));
    }

    private Reply invitations(Player me) {
        List<Object> items = new ArrayList<>();
        for (Invitation invitation : store.invitations.values()) {
            if (invitation.to == me.id) {
                Player from = store.player(invitation.from);
                items.add(map("cd", invitation.cd, "id", invitation.id, "pid", from.id, "tid", invitation.to,
                        "iap", from.iap, "vip", from.vip, "fb_id", from.facebookId, "pn", from.name, "ppi", avatar(from)));
            }
        }
        return new Reply(200, map("invitations", items));
    }

    private Reply invite(Request r) {
        Player target = store.player(r.bodyLong("targetId"));
        if (target == null) {
            return new Reply(404, null);
        }
        if (target == r.me) {
            return new Reply(400, null);
        }
        if (r.me.friends.contains(target.id)) {
            return new Reply(417, null);
        }
        if (store.invitation(r.me.id, target.id) != null) {
            return new Reply(409, null);
        }
        Invitation invitation = new Invitation();
        invitation.id = store.nextId();
        invitation.from = r.me.id;
        invitation.to = target.id;
        invitation.cd = Store.now();
        store.invitations.put(invitation.id, invitation);
        return new Reply(201, map("id", invitation.id));
    }

    private Reply answerInvitation(Request r, boolean accept) {
        Invitation invitation = store.invitations.get(Long.parseLong(r.param));
        if (invitation == null || invitation.to != r.me.id) {
            return new Reply(404, null);
        }
        store.invitations.remove(invitation.id);
        if (!accept) {
            return new Reply(204, null);
        }
        Player from = store.player(invitation.from);
        from.friends.add(r.me.id);
        r.me.friends.add(from.id);
        Invitation reverse = store.invitation(r.me.id, from.id);
        if (reverse != null) {
            store.invitations.remove(reverse.id);
        }
        return new Reply(202, null);
    }

    // ---------------------------------------------------------------- stories and turns

    private Reply startStory(Request r) {
        String phrase = r.text("phrase");
        if (phrase == null || phrase.trim().isEmpty()) {
            return new Reply(400, null);
        }
        Long next = r.bodyLong("nextPlayerId");
        Reply refused = checkNextPlayer(r.me, next);
        if (refused != null) {
            return refused;
        }
        Entity story = store.newStory(r.me, phrase.trim(), r.me.locale);
        store.handTo(story, next != null ? next : store.randomPlayer(story, r.me.id));
        return new Reply(201, map("storyId", story.id));
    }

    private Reply checkNextPlayer(Player me, Long next) {
        if (next != null && store.player(next) == null) {
            return new Reply(404, null);
        }
        if (next != null && next == me.id) {
            return new Reply(400, null);
        }
        return null;
    }

    private Entity story(long id) {
        Entity entity = store.entities.get(id);
        return entity != null && entity.status == null ? entity : null;
    }

    private Reply story(Request r) {
        Entity story = story(r.qLong("story_id"));
        if (story == null) {
            return new Reply(404, null);
        }
        if (story.complete()) {
            story.views++;
        }
        return new Reply(200, map(
                "story", entity(story),
                "previousTurn", turn(story.turns.get(story.turns.size() - 1)),
                "turns", story.complete() ? turns(story) : null,
                "like", story.likes.contains(r.me.id),
                "favourite", r.me.favourites.contains(story.id)));
    }

    // Odd turns are phrases and even turns drawings; the turn numbered FINAL_TURN completes the story.
    private Reply takeTurn(Request r) {
        Entity story = story(r.qLong("story_id"));
        if (story == null) {
            return new Reply(404, null);
        }
        int turnId = (int) r.qLong("turn_id");
        if (story.complete() || story.holder != r.me.id || turnId != story.turns.size() + 1) {
            return new Reply(409, null);
        }
        String phrase = r.text("phrase");
        String drawing = r.text("drawing");
        if (turnId % 2 == 0 ? drawing == null : phrase == null || phrase.trim().isEmpty()) {
            return new Reply(400, null);
        }
        Long next = r.bodyLong("nextPlayerId");
        Reply refused = checkNextPlayer(r.me, next);
        if (refused != null) {
            return refused;
        }
        String path = null;
        if (turnId % 2 == 0) {
            path = "drawings/" + story.id + "-" + turnId + ".mavx";
            store.assets.put(path, decode(drawing));
            phrase = null;
        }
        store.addTurn(story, r.me, phrase == null ? null : phrase.trim(), path);
        if (!story.complete()) {
            store.handTo(story, next != null ? next : store.randomPlayer(story, r.me.id));
        }
        return new Reply(204, null);
    }

    private Reply passTurn(Request r) {
        Entity story = story(r.qLong("story_id"));
        if (story == null) {
            return new Reply(404, null);
        }
        if (story.complete() || story.holder != r.me.id) {
            return new Reply(409, null);
        }
        store.handTo(story, store.randomPlayer(story, r.me.id));
        return new Reply(204, null);
    }

    private List<Object> pendingItems(Player me) {
        List<Object> items = new ArrayList<>();
        for (Entity story : store.pending(me)) {
            items.add(pendingItem(story));
        }
        return items;
    }

    private Map<String, Object> pendingItem(Entity story) {
        return map("story", entity(story), "previousTurn", turn(story.turns.get(story.turns.size() - 1)));
    }

    private Reply quickTurn(Player me) {
        List<Entity> mine = store.pending(me);
        Entity story = mine.isEmpty() ? store.openStoryFor(me) : mine.get(0);
        List<Object> items = new ArrayList<>();
        if (story != null) {
            if (story.holder != me.id) {
                store.handTo(story, me.id);
            }
            items.add(pendingItem(story));
        }
        return new Reply(200, map("items", items));
    }

    private Reply requestMore(Player me) {
        for (int i = 0; i < 3; i++) {
            Entity story = store.openStoryFor(me);
            if (story == null) {
                break;
            }
            store.handTo(story, me.id);
        }
        return new Reply(200, map("items", pendingItems(me)));
    }

    // ---------------------------------------------------------------- entities, feeds, gallery

    private Map<String, Object> entity(Entity e) {
        boolean story = e.status == null;
        return map("id", e.id, "type", e.type, "cd", e.cd, "md", e.md, "fd", e.fd == 0 ? null : e.fd,
                "likes", e.likes.size(), "comments", e.comments.size(), "views", e.views, "shares", e.shares,
                "locale", e.locale, "lang", e.locale, "status", e.status, "uri", e.uri,
                "drawingPath", story && e.turns.size() > 1 ? e.turns.get(1).drawingPath : null,
                "players", e.players());
    }

    private Map<String, Object> turn(Turn t) {
        Player p = store.player(t.playerId);
        return map("playerId", t.playerId, "cd", t.cd, "pn", p.name, "ppi", avatar(p), "phrase", t.phrase,
                "drawingPath", t.drawingPath, "vip", p.vip, "iap", p.iap, "sequenceNumber", t.seq,
                "playerFacebookId", p.facebookId);
    }

    private List<Object> turns(Entity story) {
        List<Object> turns = new ArrayList<>();
        for (Turn t : story.turns) {
            turns.add(turn(t));
        }
        return turns;
    }

    private Map<String, Object> feedItem(Entity e, Player me) {
        Map<String, Object> item = entity(e);
        item.put("like", e.likes.contains(me.id));
        item.put("favorite", me.favourites.contains(e.id));
        if (e.status == null) {
            item.put("allTurns", turns(e));
        }
        return item;
    }

    // Completed stories and statuses, newest first.
    private List<Entity> finished() {
        List<Entity> list = new ArrayList<>();
        for (Entity e : store.entities.values()) {
            if (e.fd != 0) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<Entity>() {
            @Override
            public int compare(Entity a, Entity b) {
                return Long.compare(b.fd, a.fd);
            }
        });
        return list;
    }

    // One page of a feed: with since, everything newer than it; otherwise up to limit items older
    // than paginator (or from the top). since always names the newest item in the feed.
    private Map<String, Object> feedPage(List<Entity> list, Player me, String paginator, String since, int limit) {
        List<Object> items = new ArrayList<>();
        String next = null;
        long lastFd = 0;
        for (Entity e : list) {
            if (since != null) {
                if (e.fd <= new BigDecimal(since).longValue()) {
                    break;
                }
            } else if (paginator != null && e.fd >= new BigDecimal(paginator).longValue()) {
                continue;
            } else if (items.size() == limit) {
                next = String.valueOf(lastFd);
                break;
            }
            items.add(feedItem(e, me));
            lastFd = e.fd;
        }
        String newest = !list.isEmpty() ? String.valueOf(list.get(0).fd) : since != null ? since : "0";
        return map("items", items, "paginator", next, "since", newest);
    }

    private Reply feed(Request r) {
        Set<Long> circle = new LinkedHashSet<>(r.me.friends);
        circle.addAll(r.me.following);
        circle.add(r.me.id);
        List<Entity> list = new ArrayList<>();
        for (Entity e : finished()) {
            if (!Collections.disjoint(circle, e.players())) {
                list.add(e);
            }
        }
        return new Reply(200, map("feed", feedPage(list, r.me, r.q("paginator"), r.q("since"), FEED_PAGE)));
    }

    private Reply playerFeed(Request r) {
        long playerId = r.qLong("playerId");
        List<Entity> list = new ArrayList<>();
        List<Long> likes = new ArrayList<>();
        List<Long> favourites = new ArrayList<>();
        for (Entity e : finished()) {
            if (e.players().contains(playerId)) {
                list.add(e);
            }
        }
        Map<String, Object> page = feedPage(list, r.me, r.q("paginator"), r.q("since"), r.qInt("limit", FEED_PAGE));
        for (Object item : (List<?>) page.get("items")) {
            Map<?, ?> feedItem = (Map<?, ?>) item;
            if (Boolean.TRUE.equals(feedItem.get("like"))) {
                likes.add((Long) feedItem.get("id"));
            }
            if (Boolean.TRUE.equals(feedItem.get("favorite"))) {
                favourites.add((Long) feedItem.get("id"));
            }
        }
        page.put("likes", likes);
        page.put("favorites", favourites);
        return new Reply(200, map("feed", page));
    }

    // The most liked completed stories, newest first among equals.
    private Reply gallery(Player me) {
        List<Entity> stories = new ArrayList<>();
        for (Entity e : finished()) {
            if (e.status == null) {
                stories.add(e);
            }
        }
        Collections.sort(stories, new Comparator<Entity>() {
            @Override
            public int compare(Entity a, Entity b) {
                return Integer.compare(b.likes.size(), a.likes.size());
            }
        });
        List<Object> items = new ArrayList<>();
        for (Entity e : stories.subList(0, Math.min(50, stories.size()))) {
            items.add(feedItem(e, me));
        }
        return new Reply(200, map("gallery", items));
    }

    private Reply fetchMulti(Request r) {
        List<Object> entities = new ArrayList<>();
        for (JsonElement id : r.body.getAsJsonArray("entity_ids")) {
            Entity e = store.entities.get(id.getAsLong());
            if (e != null) {
                entities.add(map("like", e.likes.contains(r.me.id), "favorite", r.me.favourites.contains(e.id),
                        "entity", entity(e), "turns", e.complete() ? turns(e) : new ArrayList<>()));
            }
        }
        return new Reply(200, map("entities", entities));
    }

    private Reply status(Request r) {
        Entity e = store.entities.get(r.qLong("entity_id"));
        if (e == null) {
            return new Reply(404, null);
        }
        e.views++;
        return new Reply(200, map("entity", feedItem(e, r.me)));
    }

    private Reply postStatus(Request r) {
        String img = r.text("img");
        if (img == null) {
            return new Reply(400, null);
        }
        Entity status = new Entity();
        status.id = store.nextId();
        status.type = "PlayerStatusModel";
        status.playerId = r.me.id;
        status.cd = Store.now();
        status.md = status.cd;
        status.fd = store.nextFd();
        status.locale = r.me.locale;
        status.status = r.text("status") == null ? "" : r.text("status");
        status.uri = "statuses/" + status.id + ".mavx";
        store.assets.put(status.uri, decode(img));
        store.entities.put(status.id, status);
        return new Reply(200, map("uri", status.uri));
    }

    // ---------------------------------------------------------------- likes, favourites, comments, reports

    private Reply like(Request r, boolean like) {
        Entity e = store.entities.get(r.qLong("entity_id"));
        if (e == null) {
            return new Reply(404, null);
        }
        if (like) {
            return new Reply(e.likes.add(r.me.id) ? 201 : 409, null);
        }
        return new Reply(e.likes.remove(r.me.id) ? 204 : 404, null);
    }

    private Reply favourite(Request r, boolean favourite) {
        Entity e = store.entities.get(r.qLong("entity_id"));
        if (e == null) {
            return new Reply(404, null);
        }
        if (!favourite) {
            return new Reply(r.me.favourites.remove(e.id) ? 204 : 404, null);
        }
        if (r.me.favourites.contains(e.id)) {
            return new Reply(409, null);
        }
        r.me.favourites.add(e.id);
        return new Reply(201, null);
    }

    // Pages are numbered from 1, newest favourite first.
    private Reply favourites(Request r) {
        Player p = store.player(r.qLong("player_id"));
        if (p == null) {
            return new Reply(404, null);
        }
        List<Long> ids = new ArrayList<>(p.favourites);
        Collections.reverse(ids);
        int perPage = Math.max(1, r.qInt("per_page", 10));
        int page = Math.max(1, r.qInt("page", 1));
        int from = Math.min(ids.size(), (page - 1) * perPage);
        int to = Math.min(ids.size(), from + perPage);
        return new Reply(200, map("results", new ArrayList<>(ids.subList(from, to)),
                "pagination", map("per_page", perPage, "result", ids.size(), "page", page,
                        "pages", (ids.size() + perPage - 1) / perPage)));
    }

    private Reply share(Request r) {
        Entity e = store.entities.get(r.qLong("entity_id"));
        if (e == null) {
            return new Reply(404, null);
        }
        e.shares++;
        return new Reply(201, null);
    }

    // A reported turn that is waiting for the reporter goes on to another player.
    private Reply reportEntity(Request r) {
        Entity e = store.entities.get(r.qLong("entity_id"));
        if (e == null) {
            return new Reply(404, null);
        }
        store.entityReports.add(new long[]{r.me.id, e.id, r.bodyLong("reason") == null ? 0 : r.bodyLong("reason")});
        if (e.holder == r.me.id && !e.complete()) {
            store.handTo(e, store.randomPlayer(e, r.me.id));
        }
        return new Reply(204, null);
    }

    private Reply reportPlayer(Request r) {
        Player p = store.player(r.qLong("player_id"));
        if (p == null) {
            return new Reply(404, null);
        }
        store.playerReports.add(new long[]{r.me.id, p.id, r.bodyLong("reason") == null ? 0 : r.bodyLong("reason")});
        return new Reply(204, null);
    }

    // Newest first (the app reverses each page and puts older pages on top); paginator is the id
    // of the oldest comment already sent.
    private Reply comments(Request r) {
        Entity e = store.entities.get(r.qLong("entity_id"));
        if (e == null) {
            return new Reply(404, null);
        }
        long before = r.q("paginator") == null ? Long.MAX_VALUE : r.qLong("paginator");
        int limit = r.qInt("limit", 20);
        List<Object> items = new ArrayList<>();
        Long next = null;
        long lastSent = before;
        for (int i = e.comments.size() - 1; i >= 0; i--) {
            Store.Comment c = e.comments.get(i);
            if (c.id >= before) {
                continue;
            }
            if (items.size() == limit) {
                next = lastSent;
                break;
            }
            items.add(comment(c));
            lastSent = c.id;
        }
        return new Reply(200, map("comments", map("items", items, "paginator", next)));
    }

    private Reply addComment(Request r) {
        Entity e = store.entities.get(r.qLong("entity_id"));
        String text = r.text("comment");
        if (e == null) {
            return new Reply(404, null);
        }
        if (text == null || text.trim().isEmpty()) {
            return new Reply(400, null);
        }
        Store.Comment c = new Store.Comment();
        c.id = store.nextId();
        c.text = text.trim();
        c.playerId = r.me.id;
        c.cd = Store.now();
        e.comments.add(c);
        return new Reply(200, map("comment", comment(c)));
    }

    private Map<String, Object> comment(Store.Comment c) {
        return map("id", c.id, "comment", c.text, "playerId", c.playerId, "cd", String.valueOf(c.cd));
    }

    // ---------------------------------------------------------------- plumbing

    // Drawings arrive as base64 of the app's drawing data, with line breaks.
    private static byte[] decode(String base64) {
        if (base64 == null) {
            throw new IllegalArgumentException("missing drawing");
        }
        return Base64.getMimeDecoder().decode(base64);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.code, -1);
            return;
        }
        byte[] data = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
    }
}
