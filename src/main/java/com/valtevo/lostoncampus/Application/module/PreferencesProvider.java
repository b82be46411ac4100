/*
 * Supplies SharedPreferences to a Dagger graph by passing a Context, fetched from the context
 * provider on each get call, to AppStorageModule.providePreferences. Generated code can build this
 * factory through create, or call the static providePreferences to get the value directly.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesProvider implements Provider<SharedPreferences> {
	private final AppStorageModule module;
	private final Provider<Context> contextProvider;

	public PreferencesProvider(AppStorageModule module, Provider<Context> ctxProvider) {
		this.module = module;
		this.contextProvider = ctxProvider;
	}

	@Override
	public SharedPreferences get() {
		return providePreferences(module, contextProvider.get());
	}

	public static PreferencesProvider create(AppStorageModule module, Provider<Context> ctxProvider) {
		return new PreferencesProvider(module, ctxProvider);
	}

	public static SharedPreferences providePreferences(AppStorageModule module, Context ctx) {
		// If the module returns null, Dagger's checkNotNull throws NullPointerException with this
		// message, so callers never receive a null preferences object.
		return Preconditions.checkNotNull(module.providePreferences(ctx), "Cannot return null from a non-@Nullable @Provides method");
	}
}
