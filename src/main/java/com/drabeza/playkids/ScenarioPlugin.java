package com.drabeza.playkids;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.playkids.utils.LogUtils;

import java.io.FileOutputStream;
import java.util.Map;

// Bridges the Hermes scenario to the unity scenario manager via sendmessage
public class ScenarioPlugin {

  //Singleton
  private static ScenarioPlugin instance = null;
  /**
   * Lazy creation without synchronization; activity must be assigned before any method that uses
   * the Hermes SDK.
   */
  public static ScenarioPlugin instance() {
    if (instance == null) {
      instance = new ScenarioPlugin();
    }
    return instance;
  }

  //Android Activity
  public UnityPlayerActivity activity;

  //Scenario variables
  private String scenarioFilePath = null;
  private ScenarioV2 scenario = null;

  //Tell unity the scenario is ready to be synchronized
  private void notifyUnityScenarioIsReady() {
    UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "Synchronize", "");
  }


  //Set scenario when it is received
  public void setScenario(ScenarioV2 scenario) {
    if (scenario != null) {
      Log.w("ScenarioPlugin", "Scenario " + scenario.getId() + " installed.");
    } else {
      Log.w("ScenarioPlugin", "Wrong scenario installed!");
    }

    // A null scenario is still stored and Unity is still told to synchronize.
    this.scenario = scenario;

    notifyUnityScenarioIsReady();
  }

  //Init Plugin
  public void init(String filePath) {
    //Save file path reference
    this.scenarioFilePath = filePath;
    Log.w("ScenarioPlugin", "inited");
  }

  public void synchronizeScenario() {
    try {
      // Consulting scenario
      scenario = this.activity.getHermesSDK().getScenarioV2(activity);

      // Unity is notified only when the SDK returns a scenario; a null result is only logged.
      if (scenario != null) {
        notifyUnityScenarioIsReady();
      } else {
        Log.w("ScenarioPlugin", "Hermes not initialized yet");
      }
    } catch (Exception e) {
      LogUtils.e(activity, "Error on synchronizeScenario", e);
    }
  }

  //Write scenario as JSON to the given file
  public void writeScenario(String filePath) {
    //Save file path reference
    this.scenarioFilePath = filePath;

    Log.w("ScenarioPlugin", "WriteScenario");

    // Consulting scenario
    scenario = this.activity.getHermesSDK().getScenarioV2(activity);

    //If scenario is ok, load data
    if (scenario != null) {
      try {
        Log.w("ScenarioPlugin", "FilePath: " + this.scenarioFilePath);

        Map<String, String> scenarioParameters = scenario.getApplicationParameters();

        if (scenarioParameters != null && scenarioParameters.containsKey("allowed_videos_ids")) {
          String allowed_videos_ids = scenarioParameters.get("allowed_videos_ids");
          // Strips brackets, backslashes and quotes so a JSON-style list such as ["a","b"] is
          // written as the plain string a,b.
          allowed_videos_ids = allowed_videos_ids.replace("[", "").replace("]", "").replace("\\", "").replace("\"", "");

          // The cleaned value is put back into the map returned by the scenario, so the later Gson
          // call serializes the cleaned form.
          scenarioParameters.put("allowed_videos_ids", allowed_videos_ids);
        }
        // write: characters such as < = & ' stay as they are, and JSON escapes stay valid
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String scenarioData = gson.toJson(scenario);

        // Overwrites any existing file at this path; if write throws, the stream is closed and
        // Unity receives "Scenario error".
        FileOutputStream fos = new FileOutputStream(this.scenarioFilePath);
        try {
          fos.write(scenarioData.getBytes());
        } finally {
          fos.close();
        }
        Log.w("ScenarioPlugin", "Scenario written: " + scenarioData);
        UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "ProcessScenario", "ok");
      } catch (Exception e) {
        Log.w("ScenarioPlugin", "Could Not Write scenario file. " + e.getMessage());
        UnityPlayerActivity.SendMessageToUnity("ScenarioManager","ProcessScenario", "Scenario error");
      }
    } else {
      Log.w("ScenarioPlugin", "scenario == null");
      UnityPlayerActivity.SendMessageToUnity("ScenarioManager","ProcessScenario", "Scenario == null");
    }
  }

  //Notify Install Error
  public void notifyInstallError() {
    UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "HermesInstallErrorCallback", "");
  }

  public void updateScenario(int id) {
    Runnable run = new Runnable() {
      @Override
      public void run() {
        try {
          UpdatePostResponse response = activity.getHermesSDK().updateScenario(activity, id);

          // Only a non-null response with status code 0 counts as success; every other outcome,
          // including an exception, reports "error".
          if (response != null && response.getStatusCode() == 0) {
            UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "ok");
          } else {
            UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "error");
          }
        } catch (Exception e) {
          UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "error");
        }

      }
    };

    // The update runs on a new thread so the caller is not blocked, and the Unity callback arrives
    // from that thread.
    Thread thread = new Thread(run);
    thread.start();
  }
}
