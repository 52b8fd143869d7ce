/*
 * Applies the latest list of configuration models to the remote variables in the repository by
 * setting a parser and condition on each variable. setForRemoteVariables handles variables that
 * are already registered and clears the condition of any variable not listed. The pubsub listener
 * handles variables added later by looking up a model with the same name in the stored list.
 * Between them a condition is applied whichever comes first, the models or the variable.
 */
package io.rollout.remoteconfiguration;

import com.google.common.base.Optional;
import io.rollout.events.Pubsub;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class RemoteConfigurationSetter {
    RemoteConfigurationRepository repository;
    /**
     * Holds the caller's list itself rather than a copy; the listener reads it on each add event.
     */
    List<RemoteConfigurationModel> remoteVariableModels;
    private Parser parser;

    public RemoteConfigurationSetter(final RemoteConfigurationRepository remoteVariablesRepository, Parser parser,  Pubsub pubsub) {
        this.repository = remoteVariablesRepository;
        this.parser = parser;
        this.remoteVariableModels = new ArrayList<>();

        pubsub.addListener(RemoteConfigurationRepository.remoteVariableAddedEvent, new Pubsub.Listener()
        {
            public final void onEventReceived(String name, Object object)
            {
                RemoteConfigurationBase remoteVariable = (RemoteConfigurationBase)object;
                Optional condition = Optional.absent();
                RemoteConfigurationModel remoteVariableModel = null;
                if (remoteVariableModels != null) {
                    for(RemoteConfigurationModel model: remoteVariableModels) {
                        // The first model whose name matches is used.
                        if (model.getName().equals(remoteVariable.getName())) {
                            remoteVariableModel = model;
                            break;
                        }
                    }
                }
                if (remoteVariableModel != null) {
                    // Guava's Optional.of rejects null, so a matching model with a null condition
                    // throws NullPointerException here.
                    condition = Optional.of(remoteVariableModel.getCondition());
                }
                // When no model matches, the condition is absent, so the variable keeps returning
                // its default value.
                RemoteConfigurationSetter.this.applyCondition(remoteVariable, condition);
            }
        });
    }

    public void setForRemoteVariables(List<RemoteConfigurationModel> remoteVariableModels) {
        List<String> listedVariablesNames = new ArrayList<>();
        RemoteConfigurationBase remoteVariable;
        this.remoteVariableModels = remoteVariableModels;
        for(RemoteConfigurationModel model: remoteVariableModels) {

            // A model with no registered variable is skipped here but stays in the stored list, so
            // the listener applies it once that variable is added.
            if (null != (remoteVariable = repository.getRemoteVariableByName(model.getName())))
            {
                applyCondition(remoteVariable, Optional.of(model.getCondition()));
                listedVariablesNames.add(model.getName());
            }

        }
        this.resetUnlistedVariables(listedVariablesNames);
    }

    private void resetUnlistedVariables(List<String> listedVariablesNames) {
        RemoteConfigurationBase element;

        // The repository map is concurrent, so its key enumeration does not throw if variables are
        // added or removed during the loop.
        Enumeration<String> keys = repository.getAllRemoteVariables().keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            element = repository.getRemoteVariableByName(key);

            if (!listedVariablesNames.contains(key) && element != null)
            {
                // Setting the parser and an absent condition, then calling resetToDefault, leaves
                // usingDefault true. The variable then returns its default until a model lists it
                // again.
                applyCondition(element, Optional.absent());
                element.resetToDefault();
            }
        }
    }

    /**
     * Clears the frozen flag on every variable in the repository.
     */
    public void unfreeze() {
        Iterator<RemoteConfigurationBase> iter = this.repository.getAllRemoteVariables().values().iterator();

        while (iter.hasNext())
        {
            iter.next().unfreeze();
        }
    }

    /**
     * The parser is set along with the condition because evaluating a non-empty condition calls
     * the parser.
     */
    final void applyCondition(RemoteConfigurationBase remoteVariable, Optional<String> condition) {
        remoteVariable.setParser(this.parser);
       remoteVariable.setCondition(condition);
    }
}
