// Stand-in for the game's server: its in-memory data (players, tokens, stories, statuses, drawings).
package com.zaltebex.drawstory.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Store {

    // Hours a set of daily colours lasts, and the palette they are picked from, five a day.
    static final int COLOR_DURATION = 24;
    static final String[] PALETTE = {"E53935", "FB8C00", "FDD835", "43A047", "00ACC1", "1E88E5",
            "5E35B1", "D81B60", "6D4C41", "546E7A", "C0CA33", "F4511E"};
    static final int AUTOPASS_THRESHOLD = 86400;
    static final int FINAL_TURN = 9;

    // Keys of the app builds still served; a game call with any other key gets 410.
    public final Set<String> apiKeys = new HashSet<>(Arrays.asList("drawstory-android-1"));

    final Map<Long, Player> players = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Long> devices = new HashMap<>();
    public final Map<String, Long> facebookIds = new HashMap<>();
    final Map<Long, Entity> entities = new LinkedHashMap<>();
    final Map<Long, Invitation> invitations = new LinkedHashMap<>();
    final Map<String, byte[]> assets = new HashMap<>();
    // Reports as {reporter, reported entity or player, reason}.
    final List<long[]> entityReports = new ArrayList<>();
    final List<long[]> playerReports = new ArrayList<>();
    final long startSeconds = now();
    final Random random = new Random();
    private long lastId = 1000;
    private long lastFd;

    public static class Player {
        public final long id;
        public long bannedUntil; // seconds; banned while in the future
        public int banReason;
        String name = "";
        String bio = "";
        String locale;
        int avatarVersion;
        long cd;
        long ls;
        int vip;
        int iap;
        String pushToken;
        String facebookId;
        public String playGamesToken;
        Map<String, Boolean> notifications = new HashMap<>();
        Set<Long> friends = new LinkedHashSet<>();
        Set<Long> following = new LinkedHashSet<>();
        Set<Long> followers = new LinkedHashSet<>();
        List<Long> favourites = new ArrayList<>();
        Map<String, Integer> counters = new HashMap<>();

        Player(long id) {
            this.id = id;
        }

        boolean banned() {
            return bannedUntil > now();
        }
    }

    static class Turn {
        long playerId;
        long cd;
        String phrase;
        String drawingPath;
        int seq;
    }

    // A story ("StoryModel") or a status ("PlayerStatusModel"); both can be liked and commented on.
    static class Entity {
        long id;
        String type;
        long playerId;
        long cd;
        long md;
        long fd;
        String locale;
        String status;
        String uri;
        List<Turn> turns = new ArrayList<>();
        long holder;
        long heldSince;
        Set<Long> likes = new HashSet<>();
        List<Comment> comments = new ArrayList<>();
        int views;
        int shares;

        boolean complete() {
            return turns.size() >= FINAL_TURN;
        }

        List<Long> players() {
            Set<Long> ids = new LinkedHashSet<>();
            if (status != null) {
                ids.add(playerId);
            }
            for (Turn turn : turns) {
                ids.add(turn.playerId);
            }
            return new ArrayList<>(ids);
        }
    }

    static class Comment {
        long id;
        String text;
        long playerId;
        long cd;
    }

    static class Invitation {
        long id;
        long from;
        long to;
        long cd;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized long nextId() {
        return ++lastId;
    }

    // Finish dates in milliseconds, kept strictly increasing so they can serve as feed cursors.
    long nextFd() {
        lastFd = Math.max(lastFd + 1, System.currentTimeMillis());
        return lastFd;
    }

    public Player player(Long id) {
        return id == null ? null : players.get(id);
    }

    Player playerForDevice(String deviceId) {
        Long id = devices.get(deviceId);
        if (id == null) {
            Player player = new Player(nextId());
            player.cd = now();
            player.ls = player.cd;
            players.put(player.id, player);
            devices.put(deviceId, player.id);
            id = player.id;
        }
        return players.get(id);
    }

    String newToken(Player player) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, player.id);
        return token;
    }

    Player playerForToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : players.get(id);
    }

    Entity newStory(Player author, String phrase, String locale) {
        Entity story = new Entity();
        story.id = nextId();
        story.type = "StoryModel";
        story.playerId = author.id;
        story.cd = now();
        story.locale = locale;
        addTurn(story, author, phrase, null);
        entities.put(story.id, story);
        return story;
    }

    void addTurn(Entity story, Player player, String phrase, String drawingPath) {
        Turn turn = new Turn();
        turn.playerId = player.id;
        turn.cd = now();
        turn.phrase = phrase;
        turn.drawingPath = drawingPath;
        turn.seq = story.turns.size() + 1;
        story.turns.add(turn);
        story.md = turn.cd;
        story.holder = 0;
        if (story.complete()) {
            story.fd = nextFd();
        }
    }

    void handTo(Entity story, long playerId) {
        story.holder = playerId;
        story.heldSince = now();
    }

    // A random player other than the one passing the turn, preferring players not yet in the
    // story; 0 when there is nobody else.
    long randomPlayer(Entity story, long exceptId) {
        List<Long> fresh = new ArrayList<>();
        List<Long> others = new ArrayList<>();
        List<Long> inStory = story.players();
        for (Player player : players.values()) {
            if (player.id != exceptId && !player.banned()) {
                others.add(player.id);
                if (!inStory.contains(player.id)) {
                    fresh.add(player.id);
                }
            }
        }
        List<Long> pool = fresh.isEmpty() ? others : fresh;
        return pool.isEmpty() ? 0 : pool.get(random.nextInt(pool.size()));
    }

    List<Entity> pending(Player player) {
        List<Entity> stories = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity.holder == player.id && !entity.complete()) {
                stories.add(entity);
            }
        }
        return stories;
    }

    // Stories nobody holds, or whose holder let the turn wait past the autopass threshold, can be
    // handed to a player who did not take their last turn.
    Entity openStoryFor(Player player) {
        for (Entity entity : entities.values()) {
            if (entity.turns.isEmpty() || entity.complete() || entity.holder == player.id) {
                continue;
            }
            boolean open = entity.holder == 0 || now() - entity.heldSince > AUTOPASS_THRESHOLD;
            Turn last = entity.turns.get(entity.turns.size() - 1);
            if (open && last.playerId != player.id) {
                return entity;
            }
        }
        return null;
    }

    // The colours of the day, picked from the palette by the day's number.
    ArrayList<String> dailyColours() {
        ArrayList<String> colours = new ArrayList<>();
        long day = now() / 86400;
        for (int i = 0; i < 5; i++) {
            colours.add(PALETTE[(int) ((day * 5 + i) % PALETTE.length)]);
        }
        return colours;
    }

    Invitation invitation(long from, long to) {
        for (Invitation invitation : invitations.values()) {
            if (invitation.from == from && invitation.to == to) {
                return invitation;
            }
        }
        return null;
    }
}
