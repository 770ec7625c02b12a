/*
 * Shows a five-step help overlay on the activity's container and moves between its steps with
 * fades. start reuses or inflates the overlay, wires each back and next button to gotoPage with a
 * fixed target, shows step 0 and marks the tutorial started. finish fades the whole overlay out,
 * removes it and can record the dismissal in Prefs. All transitions share the isAnimating flag, so
 * while one fade sequence runs, any page change or finish call is ignored rather than queued.
 */
package com.mivador.hqcamerapro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class Tutorial {

    /**
     * Length in milliseconds of each fade; a page change runs two fades back to back, about 600 ms
     * in all.
     */
    static final long DURATION_SHORT = 300L;

    MainActivity mActivity;

    /**
     * Root of the overlay; null before start and again once finish's fade has ended, which makes
     * finish reject later calls.
     */
    View mOverlay;

    /**
     * Set when a fade sequence begins and cleared only when its last fade ends.
     */
    boolean isAnimating;
    boolean isStarted;

    /**
     * The five step views in display order; currentPage indexes the one now shown.
     */
    View[] pages;
    int currentPage;

    View leftButton;
    View rightButton;

    public Tutorial(MainActivity activity) {
        mActivity = activity;
    }

    public void start() {
        // An overlay still attached to the container is reused, so a second start while it shows
        // adds no copy; after finish has removed it, a new one is inflated.
        mOverlay = mActivity.mContainer.findViewById(R.id.overlay2);
        if(mOverlay == null) {
            mOverlay = ((LayoutInflater) mActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.overlay2, null, false);
            mActivity.mContainer.addView(mOverlay);
        }

        // Buttons are wired before the pages are collected; both need mOverlay set first.
        setupButtons();
        pages = new View[5];
        pages[0] = mOverlay.findViewById(R.id.overlay_step0);
        pages[1] = mOverlay.findViewById(R.id.overlay_step1);
        pages[2] = mOverlay.findViewById(R.id.overlay_step2);
        pages[3] = mOverlay.findViewById(R.id.overlay_step3);
        pages[4] = mOverlay.findViewById(R.id.overlay_step4);

        // Only page 0 is made visible here; the other pages keep their layout visibility.
        currentPage = 0;
        pages[0].setVisibility(View.VISIBLE);

        // finish returns at once until this flag is set.
        isStarted = true;
    }

    /**
     * Setup all buttons event
     */
    private void setupButtons() {
        // Close and the Done button further down both call finish(true), so either way the
        // dismissal is saved in Prefs.
        mOverlay.findViewById(R.id.overlay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(true);
            }
        });

        // Each next/back button jumps to a fixed step through gotoPage, e.g. next01 goes from step
        // 0 to 1 and back10 from step 1 to 0, instead of stepping relative to currentPage.
        mOverlay.findViewById(R.id.overlay_next01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPage(1);
            }
        });
        mOverlay.findViewById(R.id.overlay_back10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPage(0);
            }
        });

        mOverlay.findViewById(R.id.overlay_next12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPage(2);
            }
        });
        mOverlay.findViewById(R.id.overlay_back21).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPage(1);
            }
        });

        mOverlay.findViewById(R.id.overlay_next23).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPage(3);
            }
        });
        mOverlay.findViewById(R.id.overlay_back32).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPage(2);
            }
        });

        mOverlay.findViewById(R.id.overlay_next34).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPage(4);
            }
        });
        mOverlay.findViewById(R.id.overlay_back43).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPage(3);
            }
        });

        mOverlay.findViewById(R.id.overlay_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(true);
            }
        });
    }

    public void finish(final boolean markAsDismissed) {
        // Ignored if the tutorial was never started, a fade is running, or the overlay has already
        // been removed.
        if(!isStarted || isAnimating || mOverlay == null) {
            return;
        }

        // The flag stays set through the whole 300 ms fade, blocking page changes and a second
        // finish meanwhile.
        isAnimating = true;
        mOverlay.animate()
                .setDuration(DURATION_SHORT)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleanup waits for the fade to end so the overlay stays on screen while
                        // it fades; afterwards start can run again and will inflate a new overlay.
                        isStarted = false;
                        mActivity.mContainer.removeView(mOverlay);
                        mOverlay = null;
                        isAnimating = false;
                        // With markAsDismissed false the overlay goes away but Prefs is left as it
                        // was.
                        if(markAsDismissed) {
                            Prefs.setOverlayDismissed(mActivity, true);
                        }
                    }
                })
                .start();
    }

    public void nextPage() {
        // Stops at the last step: with five pages, nothing happens when currentPage is already 4.
        if(currentPage < pages.length - 1 && !isAnimating) {
            isAnimating = true;
            pages[currentPage].animate()
                    .setDuration(DURATION_SHORT)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE takes the faded step out of layout and touch handling; the next
                            // step is set to alpha 0 before it is made visible so it fades in
                            // instead of appearing at full opacity.
                            pages[currentPage].setVisibility(View.GONE);
                            currentPage++;
                            pages[currentPage].setAlpha(0f);
                            pages[currentPage].setVisibility(View.VISIBLE);
                            pages[currentPage].animate()
                                    .setDuration(DURATION_SHORT)
                                    .alpha(1f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Cleared only here, at the end of the fade-in, so a
                                            // tap during either half of the change is dropped.
                                            isAnimating = false;
                                        }
                                    }).start();
                        }
                    })
                    .start();
        }
    }

    public void previousPage() {
        // Stops at the first step, mirroring the bound in nextPage.
        if(currentPage > 0 && !isAnimating) {
            isAnimating = true;
            pages[currentPage].animate()
                    .setDuration(DURATION_SHORT)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Same swap as in nextPage, but moving one step back.
                            pages[currentPage].setVisibility(View.GONE);
                            currentPage--;
                            pages[currentPage].setAlpha(0f);
                            pages[currentPage].setVisibility(View.VISIBLE);
                            pages[currentPage].animate()
                                    .setDuration(DURATION_SHORT)
                                    .alpha(1f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            isAnimating = false;
                                        }
                                    }).start();
                        }
                    })
                    .start();
        }
    }

    public void gotoPage(final int page) {
        // Any index from 0 to 4 is accepted, including the current one: gotoPage(2) while on step
        // 2 fades that step out and back in.
        if(page >= 0 && page <= pages.length - 1 && !isAnimating) {
            isAnimating = true;
            pages[currentPage].animate()
                    .setDuration(DURATION_SHORT)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // currentPage is read when the fade-out ends, not when gotoPage was
                            // called; isAnimating keeps it from changing in between.
                            pages[currentPage].setVisibility(View.GONE);
                            currentPage = page;
                            pages[currentPage].setAlpha(0f);
                            pages[currentPage].setVisibility(View.VISIBLE);
                            pages[currentPage].animate()
                                    .setDuration(DURATION_SHORT)
                                    .alpha(1f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            isAnimating = false;
                                        }
                                    }).start();
                        }
                    })
                    .start();
        }
    }
}
