/*
 * Runs a MIDP game on one game thread, which the lifecycle methods start, pause, resume and stop.
 * run waits for the first paint, sets up the platform and application once, then loops over
 * frames. Each frame runs under this object's lock and first applies queued screen-stack commands,
 * calling leave on the old top and enter on each new top. It then replays elapsed time as
 * fixed-period ticks and hands queued events to the top screen before each tick; while resources
 * load, it drives loading instead. paint draws the top screen or the loading view and releases
 * run's startup wait, and on exit run calls leave on every stacked screen before notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements AppLifecycle, Runnable {
    /**
     * Set by pauseApp and cleared by startApp and destroyApp. The frame loop waits on this object
     * while it is true and no events are queued.
     */
    private boolean paused;

    public GameMidlet() {
        // Platform.app is set before Billing.init runs.
        Platform.app = this;
        Billing.init();
    }

    /**
     * Clearing gameThread and notifying wakes a loop blocked in wait. That loop then fails its
     * gameThread check and leaves the frame loop; if Platform.exitRequested is set, run leaves
     * every screen and calls notifyDestroyed.
     */
    protected synchronized void destroyApp(boolean stopFlag) {
        Platform.requestExit();
        paused = false;
        gameThread = null;
        this.notify();
    }

    /**
     * Queues event 19 so the game sees the pause; the loop then waits while paused, once the queue
     * is empty.
     */
    public synchronized void pauseApp() {
        paused = true;
        // The event is queued under the same lock the frame loop holds while it checks for
        // pausing. pendingCount is therefore nonzero at that check, and the game handles event 19
        // before the loop can wait.
        EventQueue.enqueue(19);
    }

    public synchronized void startApp() {
        paused = false;

        // A non-null gameThread means this is a resume: event 18 is queued and notify wakes the
        // loop if it is waiting. Otherwise a new thread is created, including after destroyApp has
        // cleared gameThread.
        if (gameThread != null) {
            EventQueue.enqueue(18);
            this.notify();
        } else {
            ViewHolder.view.setListener(this);
            Display dpy = Display.getDisplay(this);

            // Set before the canvas is shown, so run keeps spinning until paint has run with a
            // positive size.
            awaitingFirstPaint = true;
            dpy.setCurrent(ViewHolder.view.getCanvas());

            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * The game loop runs on its own thread. It exits when gameThread is replaced or cleared, or
     * once Platform.exitRequested turns true; destroyApp clears gameThread and calls
     * Platform.requestExit, which ends it.
     */
    public void run() {
        // Captured once; every later loop check compares gameThread against this value.
        Thread thread = gameThread;
        // initialized is static, so a thread started after a new startApp skips setup.
        if (!initialized) {
            // wait for the first paint before setting up
            while (awaitingFirstPaint) {
                // Each pass asks the view to repaint. paint clears the flag, which is volatile so
                // this thread sees the change.
                ViewHolder.view.refresh();
            }

            // Setup holds the lock, and paint is synchronized on this object too, so no frame is
            // drawn until initialized is set at the end.
            synchronized (this) {
                Platform.initialize(this, freeMemoryAtStart);

                // Kept so paint can detect later size changes and queue event 81.
                lastWidth = Gfx.screenWidth();
                lastHeight = Gfx.screenHeight();

                Resources.initTables();
                Display.getDisplay(this);

                Gfx.initBackend();
                DrawState.flush();
                Services.application.start();
                initialized = true;
            }
        }

        // Zero means no frame has been scheduled, so the first pass does not sleep.
        long nextFrameMs = 0L;
        while (gameThread == thread && !Platform.exitRequested) {
            // Yields outside the lock, giving paint and the lifecycle calls a chance to take it.
            Thread.yield();

            boolean hasWork = true;

            synchronized (this) {
                // Re-checked under the lock, since destroyApp may have cleared gameThread after
                // the while test.
                if (gameThread != thread) {
                    break;
                }

                // Milliseconds left until the scheduled frame; a late frame gives zero or less and
                // skips the sleep. For example, nextFrameMs 1000 at time 990 sleeps 10 ms.
                int delayMs = (int) (nextFrameMs - System.currentTimeMillis());

                if (nextFrameMs > 0L && delayMs > 0) {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException ignored) {

                    }
                }

                long now = System.currentTimeMillis();

                EventQueue.reset();

                int totalTicks;
                // Every path through this labeled block sets totalTicks, the delay in milliseconds
                // that is added to now to schedule the next frame.
                frame: {
                    AppBase app = Services.application;

                    if (!app.loading) {
                        // pendingOps holds queued stack commands and pendingArgs their arguments, consumed
                        // in step from index 0; stack is the handler stack, top at size - 1, and
                        // index 0 means no handler.
                        if (app.screenStack.pendingOps.size > 0) {
                            int stackTop;
                            if (app.screenStack.stack.size > 0) {
                                stackTop = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                            } else {
                                stackTop = 0;
                            }
                            // leave is called once on the outgoing top screen before any pending
                            // command is applied.
                            BaseScreen leaving = stackTop == 0 ? null : (BaseScreen) app.screens.get(stackTop);
                            if (leaving != null) {
                                leaving.leave();
                            }

                            // apply the queued handler stack commands one at a time
                            while (true) {
                                boolean finished;
                                if (app.screenStack.pendingOps.size > 0) {
                                    ScreenStack screenStack = app.screenStack;
                                    int result;
                                    if (screenStack.pendingOps.size == 0) {
                                        result = 0;
                                    } else {
                                        int command = screenStack.pendingOps.values[0];
                                        // The command and its argument are taken from the front of
                                        // their lists together, which keeps the two lists paired.
                                        screenStack.pendingOps.insertRange(0, -1);
                                        int argument = screenStack.pendingArgs.values[0];
                                        screenStack.pendingArgs.insertRange(0, -1);

                                        // A command keeps the handler index in its low 20 bits and
                                        // the operation in its top 4 bits; for example 0x20000003
                                        // pops and stores 3 in popArgument.
                                        int handlerIdx = command & 0xFFFFF;
                                        int op = command & 0xF0000000;
                                        // For pop the argument is dropped; for push and replace
                                        // the argument is the new handler's index, and the low 20
                                        // bits are ignored. For example, command 0x10000000 with
                                        // argument 5 on a stack topped by 2 pushes 5 and sets
                                        // previousScreen to 2.
                                        if (op == 0x20000000) {
                                            // pop the top handler
                                            int popped = screenStack.stack.values[screenStack.stack.size - 1];
                                            screenStack.stack.insertRange(screenStack.stack.size - 1, -1);
                                            // previousScreen keeps the index of the handler that was on top
                                            // before the change, so the new top can be given its
                                            // predecessor in onEnter.
                                            screenStack.previousScreen = popped;
                                            screenStack.popArgument = handlerIdx;
                                        } else if (op == 0x10000000) {
                                            // push a new handler
                                            int stackVal;
                                            if (screenStack.stack.size > 0) {
                                                stackVal = screenStack.stack.values[screenStack.stack.size - 1];
                                            } else {
                                                stackVal = 0;
                                            }
                                            screenStack.previousScreen = stackVal;
                                            int slot = screenStack.stack.insertRange(screenStack.stack.size, 1);
                                            screenStack.stack.values[slot] = argument;
                                        } else if (op == 0x30000000) {
                                            // replace the top handler
                                            screenStack.previousScreen = screenStack.stack.values[screenStack.stack.size - 1];
                                            screenStack.stack.values[screenStack.stack.size - 1] = argument;
                                        }
                                        // 1 means a handler remains after the command. 3 means the
                                        // stack is now empty, for example after popping the last
                                        // handler, and that requests exit.
                                        result = screenStack.stack.size > 0 ? 1 : 3;
                                    }

                                    switch (result) {
                                        case 1: {
                                            int enteringId;
                                            if (app.screenStack.stack.size > 0) {
                                                enteringId = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                                            } else {
                                                enteringId = 0;
                                            }
                                            BaseScreen entering = enteringId == 0 ? null : (BaseScreen) app.screens.get(enteringId);
                                            BaseScreen previous = (BaseScreen) app.screens.get(app.screenStack.previousScreen);
                                            // onEnter is called once for each applied command, and
                                            // continue applies the next one until pendingOps is empty.
                                            entering.enter(previous);
                                            // Checked only once the last command has been applied.
                                            // With loading set, the continue reaches the else
                                            // branch below, which skips resume and ends the frame
                                            // with no ticks.
                                            if (app.screenStack.pendingOps.size <= 0 && app.resources.collectPending()) {
                                                // Resources still to load after the last command put
                                                // the loop into the loading state, handled by the
                                                // else branch further down.
                                                app.loading = true;
                                            }
                                            continue;
                                        }
                                        case 3:
                                            // no handler left on the stack
                                            Platform.requestExit();
                                            finished = true;
                                            break;
                                        default:
                                            continue;
                                    }
                                } else {
                                    if (!app.loading) {
                                        // Restarting the clock after a stack change means time
                                        // that passed before it is not replayed as ticks for the
                                        // new top screen.
                                        AppBase.lastTime = Platform.getElapsedTime();
                                        int resumedId;
                                        if (app.screenStack.stack.size > 0) {
                                            resumedId = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                                        } else {
                                            resumedId = 0;
                                        }
                                        BaseScreen resumed = resumedId == 0 ? null : (BaseScreen) app.screens.get(resumedId);
                                        app.pendingTicks = 0;
                                        // resume runs once per frame that applied commands, after
                                        // all the enter calls, and only when no loading was
                                        // started.
                                        resumed.resume();
                                    }
                                    finished = app.loading;
                                }

                                if (finished) {
                                    totalTicks = 0;
                                    break frame;
                                }
                                break;
                            }
                        }

                        Platform.getStatus();

                        int topId;
                        if (app.screenStack.stack.size > 0) {
                            topId = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                        } else {
                            topId = 0;
                        }
                        BaseScreen top = topId == 0 ? null : (BaseScreen) app.screens.get(topId);
                        // The top screen's getTickPeriod gives the tick period in milliseconds; the
                        // catch-up loop below advances lastTime by this amount per tick.
                        int periodMs = top.getTickPeriod();

                        int tickedId;
                        if (app.screenStack.stack.size > 0) {
                            tickedId = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                        } else {
                            tickedId = 0;
                        }
                        BaseScreen ticked = tickedId == 0 ? null : (BaseScreen) app.screens.get(tickedId);

                        // Worked example: period 50, lastTime 1000, refTimeMs 1120. lastTime steps
                        // to 1050, 1100 and 1150 with a tick at each step, then the loop stops
                        // because 1150 is at least 1120.
                        long refTimeMs = Platform.getElapsedTime();
                        int maxTicks = 0;
                        boolean interrupted;

                        while (true) {
                            if (AppBase.lastTime >= refTimeMs) {
                                interrupted = false;
                                break;
                            }
                            AppBase.lastTime += periodMs;
                            app.pendingTicks += periodMs;
                            // stop catching up after too many ticks in one frame
                            if (maxTicks++ >= 10) {
                                AppBase.lastTime = refTimeMs;
                            }

                            int event;
                            // Events are delivered one at a time to whichever screen is on top,
                            // but only while no stack command is pending. A handler that queues a
                            // command stops delivery.
                            while (app.screenStack.pendingOps.size <= 0 &&
                                    (event = EventQueue.peekEvent()) != 0) {
                                EventQueue.pollEvent();
                                int receiverId;
                                if (app.screenStack.stack.size > 0) {
                                    receiverId = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                                } else {
                                    receiverId = 0;
                                }

                                BaseScreen receiver = receiverId == 0 ? null : (BaseScreen) app.screens.get(receiverId);
                                receiver.handleEvent(event);
                            }

                            // A command queued by an event or a tick ends the catch-up with
                            // interrupted set. The next frame then starts without delay and
                            // applies the command.
                            if (app.screenStack.pendingOps.size > 0) {
                                interrupted = true;
                                break;
                            }

                            ticked.tick();

                            if (app.screenStack.pendingOps.size > 0) {
                                interrupted = true;
                                break;
                            }

                            // Marked after each completed tick, so the view is refreshed once the
                            // lock is released.
                            Gfx.markDirty();
                        }

                        if (interrupted) {
                            totalTicks = 0;
                        } else {
                            long curTime = Platform.getElapsedTime();
                            totalTicks = 0;
                            // Despite its name, totalTicks holds milliseconds until lastTime, when
                            // the next tick is due, and zero if that time has passed. In the
                            // example above, curTime 1125 gives 25.
                            if (AppBase.lastTime > curTime) {
                                totalTicks = (int) (AppBase.lastTime - curTime);
                            }
                        }
                    } else {
                        // Loading state: before anything is loaded, entries no longer wanted are
                        // released and memory is collected.
                        if (app.resources.loadProgress == 0) {
                            // releaseUnwanted is called repeatedly until it returns a negative
                            // value.
                            while (app.resources.releaseUnwanted() >= 0) {
                            }
                            Platform.collectGarbage();
                        }

                        // Leaves the loading state once loading is done, resetting lastTime so the
                        // loading time is not replayed as ticks.
                        if (!app.resources.loadPending() && app.resources.commitNextPending() < 0) {
                            AppBase.lastTime = Platform.getElapsedTime();
                            app.loading = false;
                            int resumedId;
                            if (app.screenStack.stack.size > 0) {
                                resumedId = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                            } else {
                                resumedId = 0;
                            }
                            BaseScreen resumed = resumedId == 0 ? null : (BaseScreen) app.screens.get(resumedId);
                            app.pendingTicks = 0;
                            resumed.resume();
                        }

                        // During loading the view is refreshed only when app.redraw is set; paint
                        // then draws it through paintLoading.
                        if (app.redraw) {
                            Gfx.markDirty();
                        }

                        // Loading frames are scheduled back to back with no delay.
                        totalTicks = 0;
                    }
                }

                nextFrameMs = now + totalTicks;

                // While paused with no queued events (event 19 handled), waits on the lock; startApp
                // or destroyApp wakes it with notify, and wait releases the lock meanwhile.
                while (gameThread != null && paused && EventQueue.pendingCount() == 0) {
                    // Cleared when the loop has waited, so no refresh follows the wait in this
                    // pass.
                    hasWork = false;

                    try {
                        this.wait();
                    } catch (InterruptedException ignored) {

                    }
                }
            }

            // The refresh is done after the lock is released; paint is synchronized on this
            // object.
            if (hasWork && Gfx.isDirty()) {
                ViewHolder.view.refresh();
                Gfx.clearDirty();
            }
        }

        // The loop also ends when gameThread is replaced. Only an exit request leaves the screens
        // and destroys the MIDlet.
        if (Platform.exitRequested) {
            AppBase app = Services.application;

            // let every handler on the stack leave before quitting
            while (app.screenStack.stack.size > 0) {
                int stackTop;
                if (app.screenStack.stack.size > 0) {
                    stackTop = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                    app.screenStack.stack.insertRange(app.screenStack.stack.size - 1, -1);
                } else {
                    stackTop = 0;
                }

                ((BaseScreen) app.screens.get(stackTop)).leave();
            }

            notifyDestroyed();
        }
    }

    /**
     * Runs on the display's paint call. Gfx is given the current Graphics and size on every call,
     * even before setup.
     */
    public final synchronized void paint(Graphics g) {
        // Nothing is drawn once exit has been requested, and awaitingFirstPaint stays as it was.
        if (Platform.exitRequested) return;

        int width = ViewHolder.view.getWidth();
        int height = ViewHolder.view.getHeight();
        Gfx.initialize(g, width, height);

        // A zero or negative size leaves awaitingFirstPaint set, so run keeps waiting for a real first paint.
        if (width <= 0 || height <= 0) return;

        if (initialized) {
            // Event 81 is queued when the canvas size changes after setup, and the game loop
            // delivers it to the top screen.
            if (width != lastWidth || height != lastHeight) {
                lastWidth = width;
                lastHeight = height;
                EventQueue.enqueue(81);
            }

            AppBase app = Services.application;

            // While resources load, the loading view is drawn instead of a screen.
            if (app.loading) {
                app.paintLoading();
            } else {
                int stackTop;
                if (app.screenStack.stack.size > 0) {
                    stackTop = app.screenStack.stack.values[app.screenStack.stack.size - 1];
                } else {
                    stackTop = 0;
                }
                BaseScreen handler = stackTop == 0 ? null : (BaseScreen) app.screens.get(stackTop);
                if (handler != null) {
                    handler.paint();
                }
            }
        }

        // Cleared after any paint with a positive size, whether setup is done or not, which ends
        // run's startup wait.
        awaitingFirstPaint = false;
    }

    /**
     * Read when the class is initialized and passed to Platform.initialize during setup.
     */
    private static long freeMemoryAtStart = Runtime.getRuntime().freeMemory();
    /**
     * Volatile because the game thread reads it, and awaitingFirstPaint, without holding the lock.
     */
    private static volatile boolean initialized;
    private static volatile boolean awaitingFirstPaint;
    /**
     * Static and shared by the lifecycle methods and run. It is written only under this object's
     * lock.
     */
    private static Thread gameThread;
    private static int lastWidth;
    private static int lastHeight;
}
