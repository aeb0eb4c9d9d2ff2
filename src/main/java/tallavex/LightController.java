package tallavex;

import com.siemens.mp.game.Light;

/** The Siemens backlight; called only once com.siemens.mp.game.Light has been found. */
class LightController
{
  /** Blinks the backlight: off, then on again. */
  static void flash()
  {
    // Off first, then on, so the light always ends switched on.
    Light.setLightOff();
    Light.setLightOn();
  }

  static void turnOn()
  {
    Light.setLightOn();
  }

  static void turnOff()
  {
    Light.setLightOff();
  }
}
