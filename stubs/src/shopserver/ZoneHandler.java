package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The zone (community) commands: the post lists (recommended, followed, a person's, by tag, this week's hot),
 * the recommended list's head, a post's details, likes and likers, comments and their likes, following
 * an author, one comment thread, the popularity / activity rankings, posting and deleting one's own post (with the
 * photo's goods picker: the user's viewed goods and a goods search), and a zone activity ("zone_acts":
 * its head and the photos of the posts carrying its tag).
 * Posts are the data file's "posts" (likesNum / commentsNum there count likes and comments made before
 * this server); the server keeps "post_likes" {pid,user_id}, "post_comments" {id,pid,tid,user_id,comment,
 * at,atid,dateline}, "comment_likes" {comment_id,user_id} and "follows" {user_id,follow_id,dateline} (shared
 * with the account part's follow lists).
 */
public class ZoneHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("post/index", this::recommendPosts);
        r.on("post/recommendlist", this::recommendPosts);
        r.on("post/followed", this::followedPosts);
        r.on("post/myposts", this::myPosts);
        r.on("post/taglists", this::tagPosts);
        r.on("post/recommendhead", this::recommendHead);
        r.on("post/detail", this::detail);
        r.on("post/likelists", this::likers);
        r.on("post/commentlists", this::comments);
        r.on("post/commentlike", this::likeComment);
        r.on("post/commentview", this::commentThread);
        r.on("user/like", req -> like(req, true));
        r.on("user/unlike", req -> like(req, false));
        r.on("user/follow", req -> follow(req, true));
        r.on("user/unfollow", req -> follow(req, false));
        r.on("user/comment", this::comment);
        r.on("user/droppost", this::dropPost);
        r.on("rank/popularity", req -> ranking(req, true));
        r.on("rank/active", req -> ranking(req, false));
        r.on("act/refresh", this::activity);
        r.on("act/loadmore", this::activity);
        r.on("post/create", this::createPost);
        r.on("user/records", this::records);
        r.on("goods/search", this::searchGoods);
    }

    // ---- post lists ----

    private Reply recommendPosts(Request req) {
        return page(req, allPosts(req.state()));
    }

    private Reply followedPosts(Request req) {
        String me = Json.str(req.requireUser(), "userId");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : allPosts(req.state())) {
            if (follows(req.state(), me, Json.str(post, "uid"))) {
                posts.add(post);
            }
        }
        return page(req, posts);
    }

    /** The posts of the person asked for (fid), else the signed-in user's. */
    private Reply myPosts(Request req) {
        String fid = req.str("fid");
        String who = fid.isEmpty() ? Json.str(req.requireUser(), "userId") : fid;
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : allPosts(req.state())) {
            if (who.equals(Json.str(post, "uid"))) {
                posts.add(post);
            }
        }
        return page(req, posts);
    }

    private Reply tagPosts(Request req) {
        String tag = req.required("请选择标签", "tag");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : allPosts(req.state())) {
            if (hasTag(post, tag)) {
                posts.add(post);
            }
        }
        return page(req, posts);
    }

    /** One page (page, page_size) of the posts as the lists read them: hotPostList, curPage, totalPages. */
    private Reply page(Request req, List<JsonObject> posts) {
        int size = Math.max(1, req.integer("page_size", 10));
        int totalPages = Math.max(1, (posts.size() + size - 1) / size);
        int page = Math.max(1, req.integer("page", 1));
        String viewer = viewerId(req);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(posts.size(), page * size); i++) {
            list.add(postItem(req.state(), posts.get(i), viewer));
        }
        JsonObject data = new JsonObject();
        data.add("hotPostList", list);
        data.addProperty("curPage", String.valueOf(page));
        data.addProperty("totalPages", String.valueOf(totalPages));
        return Reply.ok(data);
    }

    /** Newest first. */
    private static List<JsonObject> allPosts(ShopState state) {
        List<JsonObject> posts = new ArrayList<>(state.table("posts"));
        posts.sort(Comparator.comparing((JsonObject p) -> Json.str(p, "dateline")).reversed());
        return posts;
    }

    /** A post as RecommendData reads it, with the viewer's like and follow, its likers and last three comments. */
    private static JsonObject postItem(ShopState state, JsonObject post, String viewer) {
        String pid = Json.str(post, "pid");
        JsonObject item = new JsonObject();
        for (String key : new String[]{"pid", "uid", "nickname", "avatar", "message", "goods_id", "goods_name"}) {
            item.addProperty(key, Json.str(post, key));
        }
        item.addProperty("dateline", MessagesHandler.format(Json.str(post, "dateline")));
        JsonArray pictures = Json.array(post, "images");
        item.add("pictures", pictures);
        item.addProperty("image", pictures.size() > 0 ? pictures.get(0).getAsString() : "");
        item.add("tags", Json.array(post, "tags"));
        item.addProperty("type", "0");
        item.addProperty("likesNum", String.valueOf(likesNum(state, post)));
        item.addProperty("commentsNum", String.valueOf(commentsNum(state, post)));
        item.addProperty("islike", liked(state, pid, viewer) ? "1" : "0");
        item.addProperty("followed", follows(state, viewer, Json.str(post, "uid")) ? "1" : "0");
        item.add("likes", likerList(state, pid));
        JsonArray comments = new JsonArray();
        List<JsonObject> rows = state.findAll("post_comments", "pid", pid);
        for (int i = rows.size() - 1; i >= 0 && comments.size() < 3; i--) {
            comments.add(commentItem(state, rows.get(i), viewer));
        }
        item.add("comments", comments);
        return item;
    }

    private static int likesNum(ShopState state, JsonObject post) {
        return Json.integer(post, "likesNum", 0) + state.findAll("post_likes", "pid", Json.str(post, "pid")).size();
    }

    private static int commentsNum(ShopState state, JsonObject post) {
        return Json.integer(post, "commentsNum", 0) + state.findAll("post_comments", "pid", Json.str(post, "pid")).size();
    }

    private static boolean hasTag(JsonObject post, String tag) {
        for (JsonElement t : Json.array(post, "tags")) {
            if (tag.equals(t.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The recommended list's head: a banner per post with a picture, the tags, and the three ranking entries. */
    private Reply recommendHead(Request req) {
        ShopState state = req.state();
        JsonArray banners = new JsonArray();
        Map<String, String> tagImages = new LinkedHashMap<>();
        for (JsonObject post : allPosts(state)) {
            JsonArray images = Json.array(post, "images");
            String image = images.size() > 0 ? images.get(0).getAsString() : "";
            if (!image.isEmpty()) {
                JsonObject banner = new JsonObject();
                banner.addProperty("link", state.baseUrl() + "/post/detail?id=" + Json.str(post, "pid"));
                banner.addProperty("link_type", 1);
                banner.addProperty("item_title", Json.str(post, "nickname"));
                banner.addProperty("android_img", image);
                banners.add(banner);
            }
            for (JsonElement t : Json.array(post, "tags")) {
                if (!tagImages.containsKey(t.getAsString()) || tagImages.get(t.getAsString()).isEmpty()) {
                    tagImages.put(t.getAsString(), image);
                }
            }
        }
        JsonArray tags = new JsonArray();
        for (Map.Entry<String, String> e : tagImages.entrySet()) {
            JsonObject tag = new JsonObject();
            tag.addProperty("title", e.getKey());
            tag.addProperty("image", e.getValue());
            tags.add(tag);
        }
        JsonArray kinds = new JsonArray();
        for (String title : new String[]{"本周热门", "人气榜", "活跃榜"}) {
            JsonObject kind = new JsonObject();
            kind.addProperty("title", title);
            kind.addProperty("impath", state.baseUrl() + "/img/zone-kind.png");
            kinds.add(kind);
        }
        JsonObject data = new JsonObject();
        data.add("banner_list", banners);
        data.add("tag_list", tags);
        data.add("three_list", kinds);
        return Reply.ok(data);
    }

    // ---- one post ----

    private Reply detail(Request req) {
        ShopState state = req.state();
        JsonObject post = post(req);
        String viewer = viewerId(req);
        JsonObject item = postItem(state, post, viewer);
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"pid", "uid", "nickname", "avatar", "dateline", "message", "goods_id", "goods_name", "likesNum", "commentsNum"}) {
            detail.add(key, item.get(key));
        }
        detail.addProperty("pv", Json.str(post, "pv"));
        detail.addProperty("ba_id", 0);
        detail.addProperty("ba_title", "");
        detail.addProperty("followed", follows(state, viewer, Json.str(post, "uid")) ? 1 : 0);
        detail.addProperty("islike", liked(state, Json.str(post, "pid"), viewer) ? 1 : 0);
        detail.add("likes", item.get("likes"));
        detail.add("tags", item.get("tags"));
        detail.add("pictures", item.get("pictures"));
        JsonArray details = new JsonArray();
        details.add(detail);
        JsonObject data = new JsonObject();
        data.add("detail", details);
        JsonObject goods = state.find("goods", "goods_id", Json.str(post, "goods_id"));
        if (goods != null) {
            JsonObject related = new JsonObject();
            related.addProperty("goods_id", Json.integer(goods, "goods_id", 0));
            related.addProperty("goods_name", Json.str(goods, "goods_name").isEmpty() ? Json.str(goods, "goods_title") : Json.str(goods, "goods_name"));
            related.addProperty("goods_title", Json.str(goods, "goods_title"));
            related.addProperty("goods_img", Json.str(goods, "goods_thumb").isEmpty() ? Json.str(goods, "original_img") : Json.str(goods, "goods_thumb"));
            related.addProperty("shop_price", Json.str(goods, "shop_price"));
            related.addProperty("market_price", Json.str(goods, "market_price"));
            related.addProperty("review_count", String.valueOf(state.findAll("reviews", "goods_id", Json.str(goods, "goods_id")).size()));
            related.addProperty("country", Json.str(goods, "country"));
            related.addProperty("country_name", Json.str(goods, "country_name"));
            related.addProperty("country_logo", Json.str(goods, "country_logo"));
            data.add("relatedGoods", related);
        }
        return Reply.ok(data);
    }

    /** The newest post about the goods as its page reads it ("bbs"), or null when none is. */
    static JsonObject goodsPost(ShopState state, String goodsId) {
        for (JsonObject post : allPosts(state)) {
            if (goodsId.equals(Json.str(post, "goods_id"))) {
                JsonObject person = person(state, Json.str(post, "uid"));
                JsonObject bbs = new JsonObject();
                bbs.addProperty("id", Json.str(post, "pid"));
                bbs.addProperty("uid", Json.str(post, "uid"));
                bbs.addProperty("nickname", nickname(person));
                bbs.addProperty("head_img", Json.str(person, "avatar"));
                bbs.addProperty("message", Json.str(post, "message"));
                bbs.addProperty("dateline", MessagesHandler.format(Json.str(post, "dateline")));
                return bbs;
            }
        }
        return null;
    }

    /** Who liked the post (page, page_size), newest first, each with the viewer's follow status (0-3). */
    private Reply likers(Request req) {
        ShopState state = req.state();
        String pid = Json.str(post(req), "pid");
        String viewer = viewerId(req);
        List<JsonObject> rows = state.findAll("post_likes", "pid", pid);
        int size = Math.max(1, req.integer("page_size", 20));
        int page = Math.max(1, req.integer("page", 1));
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
            JsonObject row = rows.get(i);
            String uid = Json.str(row, "user_id");
            JsonObject person = person(state, uid);
            JsonObject liker = new JsonObject();
            liker.addProperty("id", Json.str(row, "id"));
            liker.addProperty("pid", pid);
            liker.addProperty("uid", uid);
            liker.addProperty("nickname", nickname(person));
            liker.addProperty("avatar", person == null ? "" : Json.str(person, "avatar"));
            liker.addProperty("dateline", MessagesHandler.format(Json.str(row, "dateline")));
            liker.addProperty("followStatus", String.valueOf(followStatus(state, viewer, uid)));
            list.add(liker);
        }
        JsonObject data = new JsonObject();
        data.add("likeList", list);
        data.addProperty("count", list.size());
        data.addProperty("curPage", page);
        data.addProperty("pageSize", size);
        data.addProperty("totalCount", rows.size());
        data.addProperty("totalPages", Math.max(1, (rows.size() + size - 1) / size));
        return Reply.ok(data);
    }

    private Reply like(Request req, boolean like) {
        ShopState state = req.state();
        String me = Json.str(req.requireUser(), "userId");
        String pid = Json.str(post(req), "pid");
        boolean liked = liked(state, pid, me);
        if (like && !liked) {
            JsonObject row = new JsonObject();
            row.addProperty("id", state.newId());
            row.addProperty("pid", pid);
            row.addProperty("user_id", me);
            row.addProperty("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            state.table("post_likes").add(row);
        } else if (!like) {
            state.table("post_likes").removeIf(r -> pid.equals(Json.str(r, "pid")) && me.equals(Json.str(r, "user_id")));
        }
        return message(like ? "点赞成功" : "已取消点赞");
    }

    private Reply follow(Request req, boolean follow) {
        ShopState state = req.state();
        String me = Json.str(req.requireUser(), "userId");
        String fid = req.required("请选择用户", "fid");
        if (fid.equals(me)) {
            return Reply.error(Reply.BAD_INPUT, "不能关注自己").with("message", new JsonPrimitive("不能关注自己"));
        }
        if (person(state, fid) == null) {
            return Reply.error(Reply.NOT_FOUND, "用户不存在").with("message", new JsonPrimitive("用户不存在"));
        }
        if (follow && !follows(state, me, fid)) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", me);
            row.addProperty("follow_id", fid);
            row.addProperty("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            state.table("follows").add(row);
        } else if (!follow) {
            state.table("follows").removeIf(r -> me.equals(Json.str(r, "user_id")) && fid.equals(Json.str(r, "follow_id")));
        }
        return message(follow ? "关注成功" : "取消关注成功");
    }

    // ---- comments ----

    /** A post's comments (page, page_size 20), newest first; replies (tid of their comment) under it as children. */
    private Reply comments(Request req) {
        ShopState state = req.state();
        String pid = Json.str(post(req), "pid");
        String viewer = viewerId(req);
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject row : state.findAll("post_comments", "pid", pid)) {
            if (Json.str(row, "tid").equals(Json.str(row, "id"))) {
                top.add(row);
            }
        }
        int size = Math.max(1, req.integer("page_size", 20));
        int page = Math.max(1, req.integer("page", 1));
        JsonArray list = new JsonArray();
        for (int i = top.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
            JsonObject comment = commentItem(state, top.get(i), viewer);
            JsonArray children = new JsonArray();
            for (JsonObject row : state.findAll("post_comments", "tid", Json.str(top.get(i), "id"))) {
                if (row != top.get(i)) {
                    children.add(commentItem(state, row, viewer));
                }
            }
            comment.add("children", children);
            comment.addProperty("hasMore", "0");
            list.add(comment);
        }
        JsonObject data = new JsonObject();
        data.add("comments", list);
        data.add("commentList", list);
        data.addProperty("curPage", page);
        data.addProperty("totalPages", Math.max(1, (top.size() + size - 1) / size));
        return Reply.ok(data);
    }

    /** One comment thread (tid): the comment first, then its replies, oldest first. */
    private Reply commentThread(Request req) {
        ShopState state = req.state();
        String tid = req.required("请选择评论", "tid");
        if (state.find("post_comments", "id", tid) == null) {
            return Reply.error(Reply.NOT_FOUND, "评论不存在").with("message", new JsonPrimitive("评论不存在"));
        }
        String viewer = viewerId(req);
        JsonArray list = new JsonArray();
        for (JsonObject row : state.findAll("post_comments", "tid", tid)) {
            list.add(commentItem(state, row, viewer));
        }
        JsonObject data = new JsonObject();
        data.add("comments", list);
        data.addProperty("curPage", 1);
        data.addProperty("totalPages", 1);
        return Reply.ok(data);
    }

    /**
     * Adds the signed-in user's comment on pid; with fid (the author of a comment being answered) it is a
     * reply under that author's latest comment on the post.
     */
    private Reply comment(Request req) {
        ShopState state = req.state();
        JsonObject user = req.requireUser();
        String pid = Json.str(post(req), "pid");
        String text = req.required("评论内容不能为空", "comment").trim();
        if (text.isEmpty()) {
            return Reply.error(Reply.BAD_INPUT, "评论内容不能为空").with("message", new JsonPrimitive("评论内容不能为空"));
        }
        String id = state.newId();
        String tid = id;
        String atid = req.str("fid");
        String at = "";
        if (!atid.isEmpty()) {
            at = nickname(person(state, atid));
            for (JsonObject row : state.findAll("post_comments", "pid", pid)) {
                if (atid.equals(Json.str(row, "user_id"))) {
                    tid = Json.str(row, "tid");
                }
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("tid", tid);
        row.addProperty("pid", pid);
        row.addProperty("user_id", Json.str(user, "userId"));
        row.addProperty("comment", text);
        row.addProperty("at", at);
        row.addProperty("atid", atid);
        row.addProperty("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        state.table("post_comments").add(row);
        Reply reply = Reply.ok(commentItem(state, row, Json.str(user, "userId")), "评论成功");
        return reply.with("message", new JsonPrimitive("评论成功"));
    }

    /** Likes (type 1) or unlikes (type 2) the comment fid. */
    private Reply likeComment(Request req) {
        ShopState state = req.state();
        String me = Json.str(req.requireUser(), "userId");
        String commentId = req.required("请选择评论", "fid");
        if (state.find("post_comments", "id", commentId) == null) {
            return Reply.error(Reply.NOT_FOUND, "评论不存在").with("message", new JsonPrimitive("评论不存在"));
        }
        state.table("comment_likes").removeIf(r -> commentId.equals(Json.str(r, "comment_id")) && me.equals(Json.str(r, "user_id")));
        if (!"2".equals(req.str("type"))) {
            JsonObject row = new JsonObject();
            row.addProperty("comment_id", commentId);
            row.addProperty("user_id", me);
            state.table("comment_likes").add(row);
        }
        return message("操作成功");
    }

    private static JsonObject commentItem(ShopState state, JsonObject row, String viewer) {
        JsonObject author = person(state, Json.str(row, "user_id"));
        String id = Json.str(row, "id");
        int likes = 0;
        boolean liked = false;
        for (JsonObject like : state.findAll("comment_likes", "comment_id", id)) {
            likes++;
            liked |= viewer.equals(Json.str(like, "user_id"));
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("tid", Json.str(row, "tid"));
        item.addProperty("pid", Json.str(row, "pid"));
        item.addProperty("author", nickname(author));
        item.addProperty("authorid", Json.str(row, "user_id"));
        item.addProperty("avatar", author == null ? "" : Json.str(author, "avatar"));
        item.addProperty("comment", Json.str(row, "comment"));
        item.addProperty("at", Json.str(row, "at"));
        item.addProperty("atid", Json.str(row, "atid"));
        item.addProperty("dateline", MessagesHandler.format(Json.str(row, "dateline")));
        item.addProperty("islike", liked ? "1" : "0");
        item.addProperty("mIsLike", liked ? "1" : "0");
        item.addProperty("likesNum", likes);
        item.addProperty("mLikesNum", likes);
        return item;
    }

    /** Deletes the signed-in user's own post pid. */
    private Reply dropPost(Request req) {
        ShopState state = req.state();
        String me = Json.str(req.requireUser(), "userId");
        JsonObject post = post(req);
        if (!me.equals(Json.str(post, "uid"))) {
            return Reply.error(Reply.BAD_INPUT, "只能删除自己的帖子").with("message", new JsonPrimitive("只能删除自己的帖子"));
        }
        state.table("posts").remove(post);
        return message("删除成功");
    }

    // ---- posting ----

    /**
     * A new post of the signed-in user (uid) from the release screen (which shows an error's "message"): its message, the photo (Base64 of a
     * picture under "image") and the goods bound to it (rid). The photo must decode; it is kept and served at
     * the picture address the post lists.
     */
    private Reply createPost(Request req) {
        ShopState state = req.state();
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(Reply.LOGIN_NEEDED, "请重新登录").with("message", new JsonPrimitive("请重新登录"));
        }
        String message = req.str("message");
        if (message.trim().isEmpty()) {
            return Reply.error(Reply.BAD_INPUT, "内容不能为空").with("message", new JsonPrimitive("内容不能为空"));
        }
        byte[] photo;
        try {
            photo = java.util.Base64.getMimeDecoder().decode(req.str("image"));
        } catch (IllegalArgumentException e) {
            photo = new byte[0];
        }
        if (photo.length == 0) {
            return Reply.error(Reply.BAD_INPUT, "请选择图片").with("message", new JsonPrimitive("请选择图片"));
        }
        String pid = state.newId();
        JsonObject post = new JsonObject();
        post.addProperty("pid", pid);
        post.addProperty("uid", Json.str(user, "userId"));
        post.addProperty("nickname", Json.str(user, "nickName"));
        post.addProperty("avatar", Json.str(user, "avatar"));
        post.addProperty("message", message);
        JsonArray images = new JsonArray();
        images.add(state.keepPicture("/img/post-" + pid + ".png", photo));
        post.add("images", images);
        JsonObject goods = state.find("goods", "goods_id", req.str("rid"));
        post.addProperty("goods_id", goods == null ? "" : Json.str(goods, "goods_id"));
        post.addProperty("goods_name", goods == null ? "" : Json.str(goods, "goods_title"));
        post.add("tags", new JsonArray());
        post.addProperty("likesNum", "0");
        post.addProperty("commentsNum", "0");
        post.addProperty("pv", "0");
        post.addProperty("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        state.table("posts").add(post);
        JsonObject data = new JsonObject();
        data.addProperty("pid", pid);
        return Reply.ok(data, "发布成功").with("message", new JsonPrimitive("发布成功"));
    }

    /** The goods the signed-in user looked at (the account part's "footmarks"), newest first, as the photo's goods picker reads them. */
    private Reply records(Request req) {
        ShopState state = req.state();
        List<JsonObject> marks = new ArrayList<>(state.findAll("footmarks", "user_id", Json.str(req.requireUser(), "userId")));
        marks.sort(Comparator.comparing((JsonObject m) -> Json.str(m, "visit_time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject mark : marks) {
            JsonObject goods = state.find("goods", "goods_id", Json.str(mark, "goods_id"));
            if (goods != null) {
                list.add(goodsRecord(state, goods));
            }
        }
        JsonObject data = new JsonObject();
        data.add("recordsList", list);
        return Reply.ok(data);
    }

    /** Goods on sale whose title or keywords hold the keywords, for the photo's goods picker. */
    private Reply searchGoods(Request req) {
        ShopState state = req.state();
        String key = req.required("请输入搜索内容", "keywords").trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject goods : state.table("goods")) {
            String text = (Json.str(goods, "goods_title") + " " + Json.str(goods, "keywords")).toLowerCase();
            if ("1".equals(Json.str(goods, "is_on_sale")) && text.contains(key)) {
                list.add(goodsRecord(state, goods));
            }
        }
        JsonObject data = new JsonObject();
        data.add("searchList", list);
        return Reply.ok(data);
    }

    private static JsonObject goodsRecord(ShopState state, JsonObject goods) {
        JsonObject brand = state.find("brands", "brand_id", Json.str(goods, "brand_id"));
        JsonObject item = new JsonObject();
        item.addProperty("goods_id", Json.str(goods, "goods_id"));
        item.addProperty("goods_name", Json.str(goods, "goods_title"));
        item.addProperty("goods_thumb", Json.str(goods, "goods_thumb"));
        item.addProperty("goods_tag", Json.str(goods, "keywords"));
        item.addProperty("brand", brand == null ? "" : Json.str(brand, "brand_name"));
        item.addProperty("country", brand == null ? Json.str(goods, "goods_remarks") : Json.str(brand, "country_name"));
        return item;
    }

    /** A zone activity (ba_id): its head, and one page (page, 10 a page) of the pictures of posts with its tag. */
    private Reply activity(Request req) {
        ShopState state = req.state();
        JsonObject act = state.find("zone_acts", "ba_id", req.str("ba_id"));
        if (act == null) {
            return Reply.error(Reply.NOT_FOUND, "活动不存在");
        }
        List<JsonObject> images = new ArrayList<>();
        for (JsonObject post : allPosts(state)) {
            if (hasTag(post, Json.str(act, "tag"))) {
                for (JsonElement image : Json.array(post, "images")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("pid", Json.str(post, "pid"));
                    item.addProperty("image", image.getAsString());
                    images.add(item);
                }
            }
        }
        int size = 10;
        int page = Math.max(1, req.integer("page", 1));
        JsonObject data = new JsonObject();
        for (String key : new String[]{"name", "description", "bg_img", "start_time", "end_time"}) {
            data.addProperty(key, Json.str(act, key));
        }
        data.addProperty("is_end", Json.integer(act, "is_end", 0));
        data.add("images", Json.arrayOf(images.subList(Math.min(images.size(), (page - 1) * size), Math.min(images.size(), page * size))));
        data.addProperty("curPage", page);
        data.addProperty("totalPages", Math.max(1, (images.size() + size - 1) / size));
        data.addProperty("totalCount", images.size());
        return Reply.ok(data);
    }

    // ---- rankings ----

    /**
     * Everyone who posted, ranked: popularity = 10 per fan + likes on their posts; activity = 10 per post
     * + 2 per comment + 1 per like given. The viewer's own place in userinfo.
     */
    private Reply ranking(Request req, boolean popularity) {
        ShopState state = req.state();
        JsonObject viewer = req.requireUser();
        List<String> people = new ArrayList<>();
        for (JsonObject user : state.table("users")) {
            people.add(Json.str(user, "userId"));
        }
        for (JsonObject post : state.table("posts")) {
            if (!people.contains(Json.str(post, "uid"))) {
                people.add(Json.str(post, "uid"));
            }
        }
        Map<String, Integer> score = new LinkedHashMap<>();
        for (String uid : people) {
            score.put(uid, popularity ? popularity(state, uid) : activity(state, uid));
        }
        people.sort((a, b) -> score.get(b) - score.get(a));
        int size = Math.max(1, req.integer("page_size", 20));
        int page = Math.max(1, req.integer("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(people.size(), page * size); i++) {
            list.add(rankItem(state, people.get(i), score.get(people.get(i))));
        }
        String me = Json.str(viewer, "userId");
        JsonObject mine = rankItem(state, me, popularity ? popularity(state, me) : activity(state, me));
        mine.addProperty("rank", people.contains(me) ? people.indexOf(me) + 1 : people.size() + 1);
        mine.addProperty("explain", popularity ? "人气值：每位粉丝10分，帖子每获一个赞1分" : "活跃值：每发一帖10分，每条评论2分，每点一个赞1分");
        JsonObject board = new JsonObject();
        board.add(popularity ? "popularityinfo" : "activeinfo", list);
        board.add("userinfo", mine);
        JsonObject data = new JsonObject();
        data.add(popularity ? "Popularitylist" : "Activelist", board);
        data.addProperty("curPage", page);
        data.addProperty("totalPages", Math.max(1, (people.size() + size - 1) / size));
        return Reply.ok(data);
    }

    private static int popularity(ShopState state, String uid) {
        int score = 10 * state.findAll("follows", "follow_id", uid).size();
        for (JsonObject post : state.findAll("posts", "uid", uid)) {
            score += likesNum(state, post);
        }
        return score;
    }

    private static int activity(ShopState state, String uid) {
        return 10 * state.findAll("posts", "uid", uid).size()
                + 2 * state.findAll("post_comments", "user_id", uid).size()
                + state.findAll("post_likes", "user_id", uid).size();
    }

    private static JsonObject rankItem(ShopState state, String uid, int fraction) {
        JsonObject person = person(state, uid);
        JsonObject item = new JsonObject();
        item.addProperty("uid", uid);
        item.addProperty("nickname", nickname(person));
        item.addProperty("avatar", person == null ? "" : Json.str(person, "avatar"));
        item.addProperty("fraction", fraction);
        return item;
    }

    // ---- helpers ----

    private static JsonObject post(Request req) {
        String pid = req.str("pid", "id");
        JsonObject post = pid.isEmpty() ? null : req.state().find("posts", "pid", pid);
        if (post == null) {
            throw new ApiError(Reply.NOT_FOUND, "帖子不存在");
        }
        return post;
    }

    private static String viewerId(Request req) {
        JsonObject user = req.user();
        return user == null ? "0" : Json.str(user, "userId");
    }

    private static Reply message(String text) {
        return Reply.ok(new JsonObject(), text).with("message", new JsonPrimitive(text));
    }

    private static boolean liked(ShopState state, String pid, String uid) {
        for (JsonObject row : state.findAll("post_likes", "pid", pid)) {
            if (uid.equals(Json.str(row, "user_id"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray likerList(ShopState state, String pid) {
        JsonArray likes = new JsonArray();
        List<JsonObject> rows = state.findAll("post_likes", "pid", pid);
        for (int i = rows.size() - 1; i >= 0; i--) {
            String uid = Json.str(rows.get(i), "user_id");
            JsonObject person = person(state, uid);
            JsonObject liker = new JsonObject();
            liker.addProperty("uid", uid);
            liker.addProperty("nickname", nickname(person));
            liker.addProperty("avatar", person == null ? "" : Json.str(person, "avatar"));
            likes.add(liker);
        }
        return likes;
    }

    private static boolean follows(ShopState state, String userId, String followId) {
        for (JsonObject row : state.findAll("follows", "user_id", userId)) {
            if (followId.equals(Json.str(row, "follow_id"))) {
                return true;
            }
        }
        return false;
    }

    /** 0 none, 1 uid follows the viewer, 2 the viewer follows uid, 3 both. */
    private static int followStatus(ShopState state, String viewer, String uid) {
        return (follows(state, uid, viewer) ? 1 : 0) + (follows(state, viewer, uid) ? 2 : 0);
    }

    /** A user, or a poster known only from the posts table. */
    private static JsonObject person(ShopState state, String uid) {
        JsonObject user = state.find("users", "userId", uid);
        return user != null ? user : state.find("posts", "uid", uid);
    }

    private static String nickname(JsonObject person) {
        if (person == null) {
            return "";
        }
        String name = Json.str(person, "nickName");
        return name.isEmpty() ? Json.str(person, "nickname") : name;
    }
}
