package shopserver;

/**
 * One part of the shop server stand-in: a class per part of the app (start-up, user, goods, cart…)
 * registers the commands it answers. ShopServer.HANDLERS lists the classes; a new part adds one line there.
 */
public abstract class Handler {

    /** Answers one command from the request and the server state. */
    public interface Command {
        Reply handle(Request req);
    }

    /** Where a handler registers its commands by name (the `cmd`/`act` value or the path, e.g. "post/index"). */
    public interface Registry {
        void on(String name, Command command);
    }

    public abstract void register(Registry r);
}
