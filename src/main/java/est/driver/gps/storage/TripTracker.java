package est.driver.gps.storage;

import android.content.Context;
import android.content.SharedPreferences;

import est.driver.ESTApp;
import est.driver.gps.GpsManager;
import est.driver.gps.LocationConsumer;
import est.driver.gps.TrackPoint;
import est.driver.json.DriverCostConfig;
import est.driver.json.ReferenceTariffRequest;
import est.driver.model.GpsPoint;
import est.driver.model.GpsState;
import est.driver.model.Order;
import est.driver.model.TimelinePoint;
import est.driver.user.Driver;
import est.driver.user.TariffManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TripTracker {
	
	long startTime;
	public double timeCost; // стоимость за время
	public double distanceCost; // стоимость за путь
	public double stopTime;
	public double lastMovingTime;
	public boolean running; // идет ли остановка
	public long resumeTime; // время начала остановки
	public double totalDistance; // пройденное расстояние в метрах
	public double movingDistance;
	public double movingTime; // оплачиваемое время в секундах
	public boolean recentMotion;
	public long lastTimestamp;
	public int badFixCount;
	
	/**
	 * Данные о тарифе
	 */
	public final TariffState costModel = new TariffState();
	
	/**
	 * Состояние трекера
	 * 0 - не запущен
	 * 1 - запущен
	 * 2 - принудительно остановлен (пауза)
	 */
	public int state = 0;
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
	ScheduledFuture<?> tickFuture = null;
	
	/**
	 * Идентификатор текущего заказа; по нему восстанавливается сохраненная поездка
	 */
	public String tripId = "";
	
	private long pauseStart = 0;
	
	/**
	 * Время последней точки трека
	 */
	long lastPointTime = 0;
	
	/**
	 * Фиксированная стоимость поездки (используется при roundDigits == 1)
	 */
	float currentRate = 0;
	
	long lastFixTime = 0;
	
	/**
	 * Последний валидный фикс
	 */
	TrackPoint lastFix = null;
	float lastFixSpeed = 0;
	long lastFixStamp = 0;
	
	public static boolean allowWhenNoFix = true;
	
	WeakReference<Context> contextRef;
	TripDatabase store;
	GpsManager gpsSource;
	Driver userSession; 

	public TripTracker(Context context, GpsManager gpsMgr, Driver session) {		
		contextRef = new WeakReference<Context>(context);
		gpsSource = gpsMgr;
		userSession = session;
		state = 0;
		tripId = "";
		store = new TripDatabase(context);
		stopLog = new MovingLog(store);
		pauseLog = new TimeSpanList(store);
		gpsSource.setListener(new LocationConsumer() {
			@Override
			public void onFix(TrackPoint hp) {
				if (state == 1) enqueueFix(hp);
			}
		});
	}

	public void release(Context context) {
		cancelTicker();
		store.close();
	}
	
	public void cancelTicker() {
		if (tickFuture != null) tickFuture.cancel(true);
	}

	Context getContext() {
		try {
			return contextRef.get();
		} catch (Exception e) {
			return null;
		}
	}

	
	/**
	 * Запуск поездки.
	 * @param id идентификатор заказа
	 * @param cost базовый тариф
	 * @param costMy ставки тарифа
	 * @param rate фиксированная стоимость
	 */
	public void start(String id, DriverCostConfig cost, DriverCostConfig.CostRates costMy, float rate) {
		// Starting the same trip again only resumes it, keeping the accumulated state.
		if (id.equals(tripId)) {
			resume();
			return;
		}
		
		this.reset(false);
		this.tripId = id;
		this.clearState();
		
		state = 1;
		
		// These ids always use the driver's own active tariff and never one from an order.
		if (id.equals("1") || id.equals("bombilo")) {
			costModel.active = false;
			applyTariff((ReferenceTariffRequest)null);
		}
		else {
		
			if (cost != null) {
				setTariff(cost, costMy, rate);
			}
			else {
				costModel.active = false;
				applyTariff(userSession.driverInfo);
			}
		}
		
		this.startTime = this.currentTime();
		clearPending();
		
		// Saved data matching this id is restored. Otherwise the start time and id are written to
		// prefs, and the store is cleared for the new trip.
		if (!restoreFromPrefs()) {
			SharedPreferences.Editor editor = ESTApp.instance.getSharedPreferences("TaxoDB", 0).edit();
			editor.putLong("startTime", this.startTime);
			editor.putString("id", tripId);
			editor.commit();
	
			store.wipe(tripId, startTime);
		}
		
		cancelTicker();
		tickFuture = scheduler.scheduleWithFixedDelay(new TickTask(), 0, 1000, TimeUnit.MILLISECONDS);
	}
	
	// Восстановить работу трекера с заданным id, если все получится
	public boolean restore(String id) {
		// The id is set first because restoreFromPrefs compares it with the saved one; on failure
		// it is cleared again.
		this.tripId = id;
		if (!restoreFromPrefs()) {
			this.tripId = "";
			return false;
		}
		
		this.state = 1;
		
		if (id.equals("1") || id.equals("bombilo")) {
			applyTariff((ReferenceTariffRequest)null);
		}
		
		clearPending();
		cancelTicker();
		tickFuture = scheduler.scheduleWithFixedDelay(new TickTask(), 0, 1000, TimeUnit.MILLISECONDS);
		return true;
	}
	
	public boolean hasTrip() {
		return tripId.length() > 0;
	}

	/**
	 * Пауза в поездке. Время паузы исключается из расчета после resume
	 */
	public void pause() {
		// A stop in progress is closed before pausing, so the pause is not billed as a stop.
		if (running) endStop();
		state = 2;
		pauseStart = currentTime();
	}
	
	/**
	 * Сброс данных по поездке
	 */
	public void reset(boolean resetGpx) {
		state = 0;
		costModel.active = false;
		pauseStart = 0;
		
		if (resetGpx) {
			try {
				getContext().deleteFile("tempgpx");
			} catch (Exception ex) {
				com.flurry.android.e.a(getContext(), ex);
			}
		}
		
		tripId = "";
		
		cancelTicker();
		clearQueue();
		
		if (resetGpx) {
			store.clearDatabase();
			SharedPreferences.Editor editor = ESTApp.instance.getSharedPreferences("TaxoDB", 0).edit();
			editor.putLong("startTime", 0);
			editor.putString("id", "");
			editor.commit();
		}
	}
	
	/**
	 * Продолжение поездки. Время паузы исключается из расчета времени
	 */
	public void resume() {
		// The pause span is recorded, so its time drops out of the moving-time sums.
		if (pauseStart != 0) {
			long pauseEnd = currentTime();
			pauseLog.addSpan(pauseStart, pauseEnd);
			pauseStart = 0;
			recompute();
		}
		state = 1;
	}
	
	/**
	 * Задать тариф из данных приглашения
	 */
	public void applyTariff(ReferenceTariffRequest rtr) {
		// An order status of 4 forces the driver's active tariff even when invitation data is
		// present.
		if (rtr != null && userSession.driverState.getConnectionState() != 4) {
			costModel.setTariff(rtr);
		}
		else {
			TariffManager.Tariff vt = userSession.tariffs.getActiveTariff();
			if (vt == null) {
				costModel.reset();
			}
			else costModel.setBombTariff(vt, contextRef.get());
		}
	}
	
	public void setTariff(DriverCostConfig tariff, DriverCostConfig.CostRates costMy, float rate) {
		costModel.setOrderTariff(tariff, costMy);
		currentRate = rate;
	}
	
	public void setCurrentRate(float rate) {
		currentRate = rate;
	}
	
	public float getCurrentRate() {
		return currentRate;
	}
	
	// сбросить множители и обнулить список точек и дистанцию
	void clearState() {
		costModel.reset();
		timeCost = 0;
		distanceCost = 0;
		
		running = false;
		resumeTime = 0;
		totalDistance = 0;
		movingDistance = 0;
		movingTime = 0;
		lastMovingTime = 0;
		stopTime = 0;
		lastPointTime = 0;
		speedNow = 0;
		speedCorrected = 0;
		badFixCount = 0;
		lastFixTime = 0;
		currentRate = 0;
		
		synchronized (track) {
			track.clear();
		}
		
		// All five correction slots start from the last saved coefficient, or 0 with no context.
		// With 0, correction stays off until five new ratios arrive.
		Context c = contextRef.get();
		float axeSpeedCur = c != null ? 
								c.getSharedPreferences("estaxiGPSService", 0).getFloat("speedK", 0) 
							: 0;
		speedCurrent = axeSpeedCur;
		speedCurrent2 = axeSpeedCur;
		speedCurrent3 = axeSpeedCur;
		speedCurrent4 = axeSpeedCur;
		speedCurrent5 = axeSpeedCur;
		
		stopLog.clear();
		pauseLog.clear();
	}

	/**
	 * Проверка на превышение порогов бесплатности на данный момент
	 * @return
	 */
	boolean isOverThreshold() {
		// Either free limit alone ends the free period. A zero limit is ignored, and with both
		// zero billing starts at once.
		if (costModel.prepayTimeS == 0 && costModel.prepayDistanceM == 0) {
			return true;
		}
		else 
		if (costModel.prepayDistanceM == 0) {
			return costModel.prepayTimeS <= getElapsedSeconds();
		}
		else
		if (costModel.prepayTimeS == 0) {
			return costModel.prepayDistanceM <= totalDistance;
		}
		else {
			return (costModel.prepayDistanceM <= totalDistance) || (costModel.prepayTimeS <= getElapsedSeconds());
		}
	}
	
	/**
	 * Секунды с начала поездки (не меньше нуля)
	 * @return
	 */
	long getElapsedSeconds() {
		long elapsed = (currentTime() - startTime) / 1000;
		if (elapsed < 0) elapsed = 0;
		return elapsed;
	}
	
	/**
	 * Same rule as isOverThreshold, but for a given distance and moment, so each track segment can
	 * be tested where it ended.
	 */
	boolean isIdleAt(double distance, long time) {
		long elapsedAtTime = (time - startTime) / 1000;

		if (costModel.prepayTimeS == 0 && costModel.prepayDistanceM == 0) {
			return true;
		}
		else 
		if (costModel.prepayDistanceM == 0) {
			return costModel.prepayTimeS <= elapsedAtTime;
		}
		else
		if (costModel.prepayTimeS == 0) {
			return costModel.prepayDistanceM <= distance;
		}
		else {
			return (costModel.prepayDistanceM <= distance) || (costModel.prepayTimeS <= elapsedAtTime);
		}
	}
	
	/**
	 * True after more than 120 s since the stop start, once billing has started or when there is
	 * no free time.
	 */
	public boolean isIdleTooLong() {
		return ((costModel.prepayTimeS == 0 || isOverThreshold())
			&& (currentTime() - resumeTime) > costModel.idleThresholdMs);

	}
	
	void updateCosts() {
		if (isOverThreshold()) {
			distanceCost = (movingDistance/1000) * costModel.getPriceATotal();
			double t = (movingTime/60) * costModel.getPriceBTotal();
			// A negative limit means the time cost is uncapped, zero disables it, and a positive
			// limit caps it.
			if (costModel.limit < 0) timeCost = t;
			else {
				if (costModel.limit == 0) timeCost = 0;
				else timeCost = t <= costModel.limit ? t : costModel.limit;
			}
		} else {
			distanceCost = 0;
			timeCost = 0;
		}
	}

	public double timeCostFor(double secondsTime) {
		double t = ((double)(secondsTime / 60)) * costModel.getPriceBTotal();
		if (costModel.limit < 0) return t;
		else return t <= costModel.limit ? t : costModel.limit;
	}

	/**
	 * Cost at refTime; 0 means now. A fixed rate (roundDigits == 1) replaces the distance, time
	 * and prepay part, but the stop charge and the wait cost are always added on top.
	 */
	public double computeCost(long refTime) {
		if (refTime==0) refTime = currentTime();
		
		long elapsed = (refTime - startTime) / 1000;
		// Before any track point after the start, time is billed only past the free time ft.
		// Example: ft = 300 and 420 s elapsed bill the moving time from start+300 s to refTime.
		if (lastPointTime <= startTime && 
				(costModel.prepayTimeS > 0 
					|| 
				costModel.prepayTimeS == 0 && costModel.prepayDistanceM == 0)) {
			
			movingTime = elapsed - costModel.prepayTimeS;
			if (movingTime < 0) movingTime = 0;
			else {
				movingTime = movingTimeBetween(startTime + (long)(costModel.prepayTimeS * 1000), refTime) / 1000;
			}
		}
		else {
			if (isIdleAt(totalDistance, refTime)) {
				// порог был превышен уже на последней точке
				if (isIdleAt(totalDistance, lastPointTime)) {
					movingTime = lastMovingTime +  movingTimeBetween(lastPointTime, refTime) / 1000.0f;
				}
				else {
					// The threshold was crossed after the last point. Time past ft, minus the part
					// of the tail that was stopped or paused, is added to lastMovingTime.
					double i = (refTime - startTime) / 1000.0f - costModel.prepayTimeS;
					double m = (refTime - lastPointTime) - movingTimeBetween(lastPointTime, refTime);
					if (i > (m/1000)) {
						movingTime = lastMovingTime + i - (m/1000);
					}
					else movingTime = lastMovingTime;
				}
			}
		}
		
		updateCosts();
		
		double totalCost;
		if (costModel.roundDigits == 1) {
			totalCost = currentRate;
		}
		else {
			totalCost = distanceCost + timeCost + costModel.getPrepayTotal();
		}
		
		// Stops count only beyond 120 s; stopTime is in seconds and is billed per minute at rate
		// C.
		stopTime = stopLog.chargeableSeconds(costModel.idleThresholdMs);
		totalCost = totalCost + ((double)(stopTime/60))*(costModel.getPriceCTotal()) + getWaitCost();
		
		
	    // Учитываем скорость
		recentMotion = false;
		if (lastTimestamp != 0) 
		{
			// Seconds since the last fix, rounded with +100 ms and capped at 5. At 2 s or more
			// recentMotion is set, and at 5 s the shown speed drops to 0.
			int time = (int)((0 + (refTime - lastTimestamp + 100))/1000);
			
			if (time > 5) time = 5;
			if (time < 2) {
				speedNow = speedCorrected;
			}
			else {
				recentMotion = true;
				speedNow = speedCorrected;
				if (time >= 5) speedNow = 0;
			}
		} else speedNow = speedCorrected;
		
	
		return totalCost;
	}

	public boolean isFixAccepted() {
		if (lastFix == null) return allowWhenNoFix;
		return userSession.connection.containsPoint(lastFix.longitude, lastFix.latitude);
	}
	
	/**
	 * Стоимость ожидания с учетом уровня сервиса
	 * @return
	 */
	public double getWaitCost() {
		return getServiceLevel()*costModel.getPriceCTotal();
	}

	/**
	 * Стоимость простоя
	 * @return
	 */
	public double getIdleCost() {
		double t = ((double)(stopTime/60))*(costModel.getPriceCTotal());
		return t;
	}
	
	public long getPauseSeconds() {
		if (!running) return 0;
		else {
			return (currentTime() - resumeTime) / 1000;
		}
	}
	
	/**
	 * Seconds shown for the free stop: at least 120. With free time ft > 0, the value is ft plus
	 * the start time minus the stop start, in seconds.
	 */
	public long getGraceSeconds() {
		if (!running) return 1;
		else {
			long some = 0;
			if (costModel.prepayTimeS > 0) {
				some = (long)((startTime - resumeTime) / 1000 + costModel.prepayTimeS);
			}
			return 120 > some
								? 120
								: some;
		}
	}
	
	long currentTime() {
		return ESTApp.getUtilsHolder().now();
	}

	/**
	 * Начало остановки
	 */
	public void beginStop() {
		this.resumeTime = currentTime();
		this.running = true;
		stopLog.startSpan(resumeTime, resumeTime, lastFix);
	}
	
	// конец остановки; слишком короткая остановка не учитывается
	public void endStop() {
		this.running = false;
		long stopTime = (currentTime() - resumeTime);
		if (stopTime < costModel.idleThresholdMs) {
			stopLog.dropLast();
		}
	}
	
	public void onTick() {
		
	}
	
	public class TickTask implements Runnable {
		@Override
		public void run() {
			processPending();
		}
	}
	
	boolean flusing = false;
	/**
	 * Время последнего вызова onTick
	 */
	long lastFlushTime = 0;

	/**
	 * The flag skips a tick while a previous one is still working; the scheduler runs with a fixed
	 * delay, so this guards only against reentry.
	 */
	void processPending() {
		if (flusing) return;
		flusing = true;
		
		List<GpsState> points = drainPending();

		if (points.size() > 0) {
			for (GpsState point : points) handlePoint(point);
		}
		recompute();
		
		long t = ESTApp.getUtilsHolder().now();
		if (t > lastFlushTime + 5000) {
			onTick();
			lastFlushTime = t;
		}
		
		flusing = false;
	}
	
	public long getDurationSeconds() {
		return (currentTime() - startTime) / 1000L;
	}

	/**
	 * A point is skipped if it has the same position as the last point, is a jump from it, or lies
	 * within 5 m of it. A middle point lying on the line between its neighbours is then removed
	 * from the list and from the store, repeatedly.
	 */
	void appendPoint(GpsState point) {
		// добавляем точку в список
		synchronized (track) {
			if (track.size() == 0) {
				track.add(point);
				store.addPoint(point);
			}
			else {
				GpsState lastPoint = track.getLast();

				// ... если только она не совпадает по позиции
				if (point.location.isSamePoint(lastPoint.location)) {
					return;
				} else {
					// ... или не является скачком
					if (point.location.isImpossibleJump(lastPoint.location)) {
						return;
					}
					else {
						// ... или не ближе 5 метров к предыдущей
						if (point.location.isWithinMeters(lastPoint.location, 5.0f)) {
							return;
						}
					}
				}

				// добавляем в хвост
				track.add(point);
				store.addPoint(point);
				
				// убираем лишние точки из середины
				while (true) {
					int trackSize = track.size();
					if (!(trackSize > 2)) break;
					
					GpsState p1 = track.getLast();
					GpsState p2 = track.get(trackSize-2);
					GpsState p3 = track.get(trackSize-3);
					
					if (p1.location.isCloserToFirst(p3.location, p2.location)) {
						track.remove(trackSize-2);
						store.removePoint(p2);
					}
					else break;
				}
			}
		}
	}
	
	
	/**
	 * Обработка точки: принять или отклонить
	 * @param point
	 */
	void handlePoint(GpsState point) {
		
		if (state == 0) {
			badFixCount = 0;
			return;
		}
		
		// Fixes not newer than the last one handled are dropped, which also discards duplicates.
		if (lastFixTime >= point.location.receivedAt) {
			return;
		}
		lastFixTime = point.location.receivedAt;
		
		// While a stop is open, every fix, valid or not, extends its span to the fix time.
		if (this.running) {
			stopLog.extend(lastFixTime);
		}
		
		boolean validFix = GpsManager.isValid(point.location);
	
		if (validFix) {
			this.lastFix = point.location;
			this.badFixCount = 0;
			this.lastFixSpeed = point.location.speed;
			this.lastFixStamp = point.location.receivedAt;
			appendPoint(point);
		}
		else {
			this.badFixCount++;
		}
	}

	/**
	 * Rebuilds distance, billed distance and billed time from the whole track on every tick, then
	 * updates the corrected speed. It ends with the stop check, which runs outside the track lock.
	 */
	public void recompute() {
		synchronized (track) {
			float elapsed;
	
			long movingMillis = 0;
			
			if (lastFixTime != 0) {
				movingMillis = movingTimeBetween(startTime, lastFixTime);
			}
			

			// With any points present, the free time is measured up to the first point and not up
			// to the last fix.
			if (track.size() != 0) {
				GpsState firstPoint = track.get(0);
				{
					movingMillis = movingTimeBetween(startTime, (long)firstPoint.location.receivedAt);
				}
			}
			
			
			elapsed = (float)movingMillis/1000;
			
			double secondTime = 0;
			double timeCost = 0;
			boolean fixedTimeCost = false;
			if (elapsed >= costModel.prepayTimeS) {
				fixedTimeCost = true;
				secondTime = elapsed - costModel.prepayTimeS;
				
				timeCost = timeCostFor(secondTime);
			}
	
			// пока нет точек, тикаем только по времени, но геометрию нужно сбросить 
			if (track.size() == 0) {
				totalDistance = 0;
				movingTime = secondTime;
				lastMovingTime = movingTime;
				movingDistance = 0;
				recentMotion = true;
				return;
			}
	
			Iterator<GpsState> points = track.iterator();
			GpsState lastPoint = null;
			double distance = 0;
			double movingDistance = 0;
			boolean someWaiting = false;
	
			while (points.hasNext()) {
				GpsState point = points.next();
	
				if (lastPoint == null) {
					point.update(fixedTimeCost, point.location.receivedAt - startTime, 0, timeCost, 0, false, someWaiting);
					lastPoint = point;
					continue;
				}
					
				double period = point.location.timeDeltaSeconds(lastPoint.location);
				double dist = point.location.distanceTo(lastPoint.location); 
	
				// Segments with zero duration or zero length are marked invalid and skipped.
				// lastPoint stays put, so the next point is measured from the same earlier point.
				if (period == 0 || dist == 0) {
					point.invalidate();
					continue;
				}
	
				double velocity = (double)(dist/period)*3.6d;
				distance += dist;
				
				float secondPeriod = movingTimeBetween(lastPoint.location.receivedAt, point.location.receivedAt)/1000.0f;
	
				GpsState previous = lastPoint;
				boolean isIdle;
				
				if (isIdleAt(distance, point.location.receivedAt)) {
					double chargedDistance;
					double chargedSeconds;
					
					if (costModel.pricesValid) {
						if (timeCost >= costModel.limit && costModel.limit >= 0) {
							someWaiting = true;
						}
						// при низкой скорости часть отрезка оплачивается по времени
						if (!(velocity >= costModel.distanceStep) && (!(timeCost >= costModel.limit) || !(costModel.limit >= 0))) {
							double fraction;
							if (costModel.distanceStep != 0)
								fraction = velocity / costModel.distanceStep;
							else
								fraction = 0.0;
							
							chargedDistance = fraction * dist;
							chargedSeconds = secondPeriod * (1.0 - fraction);
							isIdle = true;
						}
						else {
							chargedDistance = dist;
							isIdle = false;
							chargedSeconds = 0.0;
						}
					}
					else {
						chargedSeconds = secondPeriod;
						chargedDistance = dist;
						isIdle = false;
					}
					
					double periodStart = distance - dist;
					
					// порог пересечен на этом отрезке
					if (!isIdleAt(periodStart, lastPoint.location.receivedAt)) {
						double lastSecond = (lastPoint.location.receivedAt - startTime) / 1000.0;
						double secondNow = (point.location.receivedAt - startTime) / 1000.0f;

						double fraction;
						if (costModel.prepayTimeS != 0 && lastSecond < costModel.prepayTimeS && secondNow >= costModel.prepayTimeS) {
							fraction = (secondNow-costModel.prepayTimeS)/(secondNow-lastSecond);
						}
						else {
							fraction = (distance - costModel.prepayDistanceM)/(distance-periodStart);
						}
					
						if (fraction < 0) fraction = 0;
						if (fraction > 1) fraction = 1;
						chargedDistance *= fraction;
						chargedSeconds *= fraction;
					}
	
					movingDistance += chargedDistance;
					secondTime += chargedSeconds;
					timeCost = timeCostFor(secondTime);
					lastPoint = point;
					fixedTimeCost = true;
				}
				else {
					lastPoint = point;
					isIdle = false;
				}
	
				point.update(fixedTimeCost, point.location.receivedAt - startTime, distance, timeCost, costModel.getPriceATotal() * movingDistance / 1000.0, isIdle, someWaiting);
				// The earlier point of the segment takes this segment's idle flag.
				previous.fixed = isIdle;
			}
	
	
			totalDistance = distance;
			this.movingDistance = movingDistance;
			movingTime = secondTime;
			lastMovingTime = movingTime;

			int trackSize = track.size();
			GpsState p1 = trackSize > 0 ? track.get(trackSize-1) : null;
			GpsState p2 = trackSize > 1 ? track.get(trackSize-2) : null;
			GpsState p3 = trackSize > 2 ? track.get(trackSize-3) : null;
	        
			// время последней точки трека
			if (p1 != null) lastPointTime = p1.location.receivedAt;
			else lastPointTime = startTime;

	         
	        float speedCur = 0;
	        // скорость по последним точкам трека
	        if (p2 != null) 
	        {
	        	float delta = (float) ((p1.location.receivedAt - p2.location.receivedAt)/1000f);
	        	float distAve = (float) p1.location.distanceTo(p2.location);
	        	
	        	// при коротком промежутке между точками усредняем по трем точкам
	        	if (delta > 1.5f || (p3 == null)) delta = (float) (p1.location.receivedAt - p2.location.receivedAt)/1000f;
	        	else {
	        		delta = (float) ((p1.location.receivedAt - p3.location.receivedAt)/1000f);
	        		distAve = (float) (p1.location.distanceTo(p2.location) + p2.location.distanceTo(p3.location));
	        	}
	        	
	        	speedCur = (float) ((float) (distAve/delta)*3.6f);
	        }

	        // коэффициент коррекции скорости обновляется при скорости выше 40 км/ч
	        if (speedCur > 40 && p1 != null && p1.location.speed != 0 && (speedCur / p1.location.speed) < 10) 
	        {
	        	speedCurrent5 = speedCurrent4;
	        	speedCurrent4 = speedCurrent3;
	        	speedCurrent3 = speedCurrent2;
				speedCurrent2 = speedCurrent;
				speedCurrent = (speedCur / p1.location.speed);
	        }
	        
	        
	        // The trimmed mean starts only once the fifth slot is non-zero, i.e. after five ratio
	        // updates or when clearState seeded all slots from the stored "speedK". Example:
	        // ratios 0.9, 1.0, 1.1, 1.2, 3.0 drop 0.9 and 3.0 and give (1.0+1.1+1.2)/3 = 1.1.
	        if (speedCurrent5 != 0)
	        {
	        	// среднее без минимального и максимального значений
		        float speedRel = 0;
		        int min = minIndex(speedCurrent, speedCurrent2, speedCurrent3, speedCurrent4, speedCurrent5); // индекс самой маленькой коррекции
		        int max = maxIndex(speedCurrent, speedCurrent2, speedCurrent3, speedCurrent4, speedCurrent5); // индекс самой большой коррекции
		        
		        if (min == max) speedRel = speedCurrent;
		        else
		        {
		        	if ((min != 0) && (max != 0)) speedRel += speedCurrent; // 0
		        	if ((min != 1) && (max != 1)) speedRel += speedCurrent2; // 1
		        	if ((min != 2) && (max != 2)) speedRel += speedCurrent3; // 2
		        	if ((min != 3) && (max != 3)) speedRel += speedCurrent4; // 3
		        	if ((min != 4) && (max != 4)) speedRel += speedCurrent5; // 4
		        	
		        	speedRel = speedRel/3f;
		        }
		        // A result above 10 falls back to 1, leaving the reported speed uncorrected.
		        if (speedRel > 10) speedRel = 1;
		        speedCorrected = lastFixSpeed * speedRel;
		        
		        Context c = contextRef.get();
		        if (c != null) {
		        	c.getSharedPreferences("estaxiGPSService", 0).edit().putFloat("speedK", speedRel).commit();
		        }
	        }
	        else
	        {
	        	speedCorrected = lastFixSpeed;
	        }
	        lastTimestamp = lastFixStamp;
		}
		
		if (running) {
			// остановка завершается при движении или удалении от места остановки
			if (speedNow >= costModel.distanceStep) {
				endStop();
			} else {
				 if (stopLog.distanceFrom(lastFix) >= 200) endStop();
			}
		}
	}
	
	float speedCurrent;
	float speedCurrent2;
	float speedCurrent3;
	float speedCurrent4;
	float speedCurrent5;
	public float speedCorrected;
	public float speedNow;
	
	public double getCurrentCost()
	{
		long t;
		t = currentTime();
		if (running) {
			stopLog.extend(t);
		}
		return computeCost(t);
	}
	
	/**
	 * Восстанавливает состояние поездки, если сохраненный id совпадает с текущим
	 * @return
	 */
	boolean restoreFromPrefs() {
		
		// State is restored only when a nonzero start time was saved under this same id.
		SharedPreferences prefs = ESTApp.instance.getSharedPreferences("TaxoDB", 0);
		long startTimeStored = prefs.getLong("startTime", 0);
		String id = prefs.getString("id", "");
		if (startTimeStored != 0 && tripId.equals(id)) {
			
			startTime = startTimeStored;
			
			List<TrackPoint> trackPoints = store.getAllPoints();
			synchronized (track) {
				track.clear();
				for (TrackPoint trackPoint : trackPoints) {
					track.add(new GpsState(trackPoint));
				}
				if(track.size() > 0) lastPointTime = (track.get(track.size()-1)).location.receivedAt;
				else lastPointTime = 0;
				
			}
			
				
			stopLog.setSpans(store.getAllIdles());
			pauseLog.setSpans(store.getAllPauses());
			recompute();
			return true;
		}
		return false;
	}
	
	long movingTimeBetween(long startTime1, long endTime1) {
		return sumMovingTime(startTime1, endTime1);
	}

	/**
	 * Time between the two instants that lies outside every stopLog span and outside every
	 * pauseLog span. The first span overlapping by at least 100 ms splits the interval and each
	 * side is handled by recursion; the span itself adds nothing. Intervals under 100 ms count as
	 * zero.
	 */
	long sumMovingTime(long startTime1, long endTime1) {
		if (endTime1 < startTime1 + 100) return 0;
		synchronized (stopLog) { 
			for (Iterator iterator = stopLog.spans.iterator(); iterator.hasNext();) {
				TimeSpan span = (TimeSpan) iterator.next();
				if (span.overlapMillis(startTime1, endTime1) < 100) continue;
				long startTime = span.timeBegin, endTime = span.timeEnd;
				long value = 0;
				if (startTime > startTime1 + 100) {
					value += sumMovingTime(startTime1, startTime);
				}
				if (endTime < endTime1 - 100) {
					value += sumMovingTime(endTime, endTime1);
				}
				return value;
			}
		}
		
		// With no moving span left to cut, the rest of the interval is handed to the pause list in
		// the same way.
		return idleTimeBetween(startTime1, endTime1);
	}

	long idleTimeBetween(long startTime1, long endTime1) {
		synchronized (pauseLog) {
			for (Iterator iterator = pauseLog.spans.iterator(); iterator.hasNext();) {
				TimeSpan span = (TimeSpan) iterator.next();
				if (span.overlapMillis(startTime1, endTime1) < 100) continue;
				long startTime = span.timeBegin, endTime = span.timeEnd;
				long value = 0;
				if (startTime > startTime1 + 100) {
					value += idleTimeBetween(startTime1, startTime);
				}
				if (endTime < endTime1 - 100) {
					value += idleTimeBetween(endTime, endTime1);
				}
				return value;
			}
			// No pause overlaps, so the whole interval counts.
			return endTime1 - startTime1;
		}
	}
	
	final List<GpsState> pendingPoints = new LinkedList<GpsState>();
	private final MovingLog stopLog;
	private final TimeSpanList pauseLog;
	final LinkedList<GpsState> track = new LinkedList<GpsState>();
	
	public void clearPending() {
		synchronized (pendingPoints) {
			this.pendingPoints.clear();
		}
	}
	
	public void clearQueue() {
		synchronized (pendingPoints) {
			this.pendingPoints.clear();
		}

	}
	
	void enqueueFix(TrackPoint hp) {
		synchronized (pendingPoints) {
			this.pendingPoints.add(new GpsState(hp));
		}
	}
	
	public List<GpsState> drainPending() {
		synchronized (pendingPoints) {
			List<GpsState> pending = new LinkedList<GpsState>();
			pending.addAll(this.pendingPoints);
			this.pendingPoints.clear();
			return pending;
		}
	}

	/**
	 * The distance is truncated to 100 m steps. Example: 1234 m gives 12, which becomes 1.2.
	 */
	public Order buildSummary() {
		
		int dist = (int)totalDistance / 100;
		float distanceM = dist / 10f;
		long t = currentTime();
		long duration = t - startTime;
		
		Order order = new Order(
				duration/1000,
				distanceM,
				(int)stopLog.totalSeconds() / 60,
				(int)pauseLog.getTotalSeconds() / 60,
				(float)computeCost(t),
				getServiceLevel());
		
		order.waitingFee = (float)getIdleCost();
		order.additionalFee = costModel.getPrepay();
		order.areaRate = costModel.getPriceCTotal();
		order.timeFee = costModel.prepayDistanceM/1000.0; // км без оплаты
		order.tollFee = costModel.prepayTimeS/60.0; // минуты без оплаты
		order.distanceRate = costModel.getPriceATotal();
		order.timeRate = costModel.getPriceBTotal();
		order.parkingFee = (float)getWaitCost();
		
		ArrayList<TimelinePoint> points = new ArrayList<TimelinePoint>();
		points.add(new TimelinePoint());
		
		synchronized (track) {
			TimelinePoint point = null;
			GpsState first = null;
			
			boolean lastMoving = false; 
			boolean lastReliable = false;
			boolean lastFixed = false;
			// Runs of points with the same moving, reliable and fixed flags collapse to their
			// first point plus the last one. The flag bits are 1 for moving, 128 for reliable, and
			// 32 or 64 when the fixed flag is set or cleared.
			for (GpsState state : track) {
				
				if (first == null) {
					TimelinePoint firstPoint = new TimelinePoint(state);
					if (state.fixed) firstPoint.addToCount(32);
					if (state.reliable) firstPoint.addToCount(128);
					if (state.moving) firstPoint.addToCount(1);
					lastMoving = state.moving;
					lastReliable = state.reliable;
					lastFixed = state.fixed;
					points.add(firstPoint);
					first = state;
				}
				else {
					if (lastMoving == state.moving 
							&& lastReliable == state.reliable
							&& lastFixed == state.fixed) {
						// ничего не менялось: запоминаем последнюю точку отрезка
						if (point == null) {
							point = new TimelinePoint(state);
							continue;
						}
						point.copyFrom(state);
						continue;
					}
					
					// состояние изменилось: добавляем точку с маркерами
					if (point != null) points.add(point);
					TimelinePoint changed = new TimelinePoint(state);
					if (lastMoving != state.moving) changed.addToCount(1);
					if (lastReliable != state.reliable) changed.addToCount(128);
					if (lastFixed != state.fixed) changed.addToCount(state.fixed ? 32 : 64);
					
					lastMoving = state.moving;
					lastReliable = state.reliable;
					lastFixed = state.fixed;
					
					points.add(changed);
				}
				
				point = null;
			}
			
			if (point != null) points.add(point);
			point = new TimelinePoint(duration,
					costModel.roundDigits == 1 ? 0 : timeCost,
					costModel.roundDigits == 1 ? 0 : distanceCost);
			points.add(point);
			
			// вставка маркеров начала и конца остановок и пауз
			synchronized (stopLog) {
				for (Iterator iterator = stopLog.spans.iterator(); iterator.hasNext();) {
					TimeSpan span = (TimeSpan) iterator.next();
					insertMarker(points, span.timeBegin - startTime, 2);
					insertMarker(points, span.timeEnd - startTime, 4);
				}
			}
			
			synchronized (pauseLog) {
				for (Iterator iterator = pauseLog.spans.iterator(); iterator.hasNext();) {
					TimeSpan span = (TimeSpan) iterator.next();
					insertMarker(points, span.timeBegin - startTime, 8);
					insertMarker(points, span.timeEnd - startTime, 16);
				}
			}
			
			order.trackPoints = points;
		
			order.gpsPoints = new ArrayList<GpsPoint>(track.size());
			for (GpsState state : track) {
				order.gpsPoints.add(new GpsPoint(state));
			}
		}
		
		order.rescaleFromLastPositive();
		order.pickupTime = startTime;
		
		return order;
	}

	// вставляет в список по времени точку с маркером phase
	private void insertMarker(ArrayList<TimelinePoint> points, long time, int phase) {
		int index = 0;
		for (TimelinePoint point : points) 
		{
			if (time < point.time) 
			{
				TimelinePoint point2 = new TimelinePoint(time, -1, -1);
				point2.addToCount(phase);
				points.add(index, point2);
				break;
			}
			index++;
		}
	}
	
	private int getServiceLevel() {
		return userSession.orderQueue.current == null ? 0 : userSession.orderQueue.current.getDownTime();
	}
	
	public long timeSinceLastFix() {
		// With no fix yet, this returns the whole current clock value.
		long gt = ESTApp.getUtilsHolder().now() - (lastFix != null ? lastFix.receivedAt : 0);
		return gt;
	}
	
	/**
	 * Returns the first index among equal minima, scanning 0..4; maxIndex does the same for
	 * maxima, so with all five equal both return 0 and the caller treats min == max as "all
	 * equal".
	 */
	int minIndex(float average0, float average1, float average2, float average3, float average4) 
	{
		    
		    if      (average0 <= average1 && average0 <= average2 && average0 <= average3 && average0 <= average4) return 0;     // 0 is smallest 
		    else if (average1 <= average2 && average1 <= average3 && average1 <= average4)                         return 1;     // 1 is smallest 
		    else if (average2 <= average3 && average2 <= average4)                                                 return 2;     // 2 is smallest 
		    else if (average3 <= average4)                                                                         return 3;     // 3 is smallest 
		    else                                                                                                   return 4;     // 4 is smallest 
	}
	
	int maxIndex(float average0, float average1, float average2, float average3, float average4) 
	{
		   if      (average0 >= average1 && average0 >= average2 && average0 >= average3 && average0 >= average4) return 0;     // 0 is largest 
		    else if (average1 >= average2 && average1 >= average3 && average1 >= average4)                         return 1;     // 1 is largest 
		    else if (average2 >= average3 && average2 >= average4)                                                 return 2;     // 2 is largest 
		    else if (average3 >= average4)                                                                         return 3;     // 3 is largest 
		    else                                                                                                   return 4;     // 4 is largest 
	}
}
